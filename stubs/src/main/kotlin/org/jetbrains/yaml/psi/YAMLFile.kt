// Stand-in for the YAML plugin's file. Its tree is composed from the text by snakeyaml (mappings, sequences and
// scalars with their start and end marks): each node covers its text, and the text between nodes (colons,
// dashes, blanks, comments) is leaves, so the tree's text is the file's. Text that does not compose (a syntax
// error, several documents) is one leaf with no document. An edit composes the tree anew (reparse).
package org.jetbrains.yaml.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.YAMLException
import org.yaml.snakeyaml.nodes.CollectionNode
import org.yaml.snakeyaml.nodes.MappingNode
import org.yaml.snakeyaml.nodes.Node
import org.yaml.snakeyaml.nodes.NodeTuple
import org.yaml.snakeyaml.nodes.ScalarNode

class YAMLFile(project: Project, name: String, text: String) : PsiFileImpl(project, name) {
    private var original: PsiFile? = null

    init {
        reparse(text)
    }

    val documents: List<YAMLDocument> get() = childrenOfType(YAMLDocument::class.java)

    /** The file this one is a completion copy of; the file itself otherwise. */
    override fun getOriginalFile(): PsiFile = original ?: this

    fun setOriginalFile(file: PsiFile) {
        original = file
    }

    /** Composes the tree anew from [text]. */
    fun reparse(text: String) {
        super.getChildren().forEach { it.delete() }
        val document = try {
            Yaml().compose(text.reader()).let { root ->
                val children = mutableListOf<PsiElement>()
                if (root != null) {
                    children.gap(text, 0, root.start(text))
                    children += node(text, root)
                }
                children.gap(text, root?.end(text) ?: 0, text.length)
                YAMLDocument(*children.toTypedArray())
            }
        } catch (e: YAMLException) {
            null
        }
        // Aliases repeat their anchor's node and marks: such text, too, is left as one leaf.
        add(document?.takeIf { it.text == text } ?: LeafPsiElement(null, text))
    }
}

private fun Node.start(text: String) = text.offsetByCodePoints(0, startMark.index)

/** A block collection ends with its last item: its end mark lies past the blanks and comments after it. */
private fun Node.end(text: String): Int {
    if (this is CollectionNode<*> && flowStyle == DumperOptions.FlowStyle.BLOCK) {
        when (val last = value.lastOrNull()) {
            is NodeTuple -> return last.valueNode.end(text)
            is Node -> return last.end(text)
        }
    }
    return text.offsetByCodePoints(0, endMark.index)
}

private fun MutableList<PsiElement>.gap(text: String, from: Int, to: Int) {
    if (to > from) add(LeafPsiElement(null, text.substring(from, to)))
}

private fun node(text: String, node: Node): PsiElement {
    val end = node.end(text)
    if (node is ScalarNode) {
        return YAMLScalar(LeafPsiElement(null, text.substring(node.start(text), end)), node.value, node.scalarStyle.char ?: 0.toChar())
    }
    val children = mutableListOf<PsiElement>()
    var at = node.start(text)
    if (node is MappingNode) {
        for (tuple in node.value) {
            val keyStart = tuple.keyNode.start(text)
            val keyEnd = tuple.keyNode.end(text)
            val valueStart = tuple.valueNode.start(text)
            children.gap(text, at, keyStart)
            at = maxOf(keyEnd, tuple.valueNode.end(text))
            val rest = mutableListOf<PsiElement>()
            // A key written with no value ("key:") has an empty scalar just after its colon.
            if (valueStart == at) {
                rest.gap(text, keyEnd, at)
            } else {
                rest.gap(text, keyEnd, valueStart)
                rest += node(text, tuple.valueNode)
            }
            val key = LeafPsiElement(null, text.substring(keyStart, keyEnd))
            children += YAMLKeyValue(key, (tuple.keyNode as? ScalarNode)?.value ?: key.text, *rest.toTypedArray())
        }
    } else {
        for (item in (node as CollectionNode<*>).value) {
            item as Node
            children.gap(text, at, item.start(text))
            // A dash with no value has an empty scalar just after it: the item holds no value.
            children += if (item.start(text) == item.end(text)) YAMLSequenceItem() else YAMLSequenceItem(node(text, item))
            at = item.end(text)
        }
    }
    children.gap(text, at, end)
    return if (node is MappingNode) YAMLMapping(*children.toTypedArray()) else YAMLSequence(*children.toTypedArray())
}
