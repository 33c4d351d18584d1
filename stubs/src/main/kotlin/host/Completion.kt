// The stand-in host's code completion: runs the completion contributors that plugin.xml registers for a file's
// language at an offset, and accepts an item as the host's lookup does.
package host

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.microservices.jvm.config.MetaConfigKeyReference
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile
import java.io.File

private val contributors = mutableMapOf<String, CompletionContributor?>()

/** The word typed before [offset], which the items must match. */
private fun prefixAt(file: PsiFile, offset: Int) = Regex("""[\w\-]*$""").find(file.text.substring(0, offset))!!.value

/**
 * The completion copy of [file], with the dummy identifier at [offset]. snakeyaml reads a lone word where a key is
 * expected as an error, so in YAML the dummy is written as a key. Trees that tests give are not copied.
 */
private fun completionCopy(file: PsiFile, offset: Int): PsiFile = if (file !is YAMLFile) file else
    YAMLFile(file.project, file.name, file.text.replaceRange(offset, offset, CompletionUtil.DUMMY_IDENTIFIER_TRIMMED + ":")).apply {
        virtualFile = file.virtualFile
        setOriginalFile(file)
    }

/**
 * The items that the registered contributors give at [offset] of [file], completion being called [invocationCount]
 * times; those registered with `order="first"` run first. [languageItems] stand for the items of the language's own
 * completion (the Kotlin plugin's), which runs after the registered contributors.
 */
fun complete(file: PsiFile, offset: Int, invocationCount: Int = 1, languageItems: List<LookupElement> = emptyList()): CompletionResultSet {
    val copy = completionCopy(file, offset)
    val parameters = CompletionParameters(copy.findElementAt(offset) ?: copy.findElementAt(offset - 1) ?: copy, file, invocationCount)
    val result = CompletionResultSet(prefixAt(file, offset))
    val language = mapOf("yaml" to "yaml", "yml" to "yaml", "kt" to "kotlin", "kts" to "kotlin")[file.name.substringAfterLast('.')]
    for (extension in PluginDescriptor.extensions("completion.contributor").filter { it["language"] == language }.sortedBy { it["order"] != "first" }) {
        val className = extension["implementationClass"]!!
        val contributor = contributors.getOrPut(className) { PluginDescriptor.instantiate(className) } ?: continue
        result.remainingContributors += contributor::fillCompletionVariants
    }
    result.remainingContributors += { _, languageResult -> languageItems.forEach(languageResult::addElement) }
    result.runContributors(parameters)
    return result
}

/** Accepts [item] at [offset] of [file]: the typed prefix gives way to its lookup string, then its insert handler runs. */
fun accept(file: PsiFile, offset: Int, item: LookupElement) {
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file)
    val start = offset - prefixAt(file, offset).length
    document.replaceString(start, offset, item.lookupString)
    PsiDocumentManager.getInstance(file.project).commitDocument(document)
    val editor = Editor(file.project, document)
    editor.caretModel.moveToOffset(start + item.lookupString.length)
    item.handleInsert(InsertionContext(editor, file, start, start + item.lookupString.length))
}

/** Prints the completion items at [offset] of the YAML [file] and what the references there resolve to. */
fun showYaml(project: Project, file: File, offset: Int) {
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file) ?: error("No file $file"))!!
    val result = complete(psiFile, offset)
    println("Completion at $offset of ${file.name}: ${result.elements.joinToString()} ${result.advertisements}")
    for (element in generateSequence(psiFile.findElementAt(offset)) { it.parent }) {
        for (reference in element.references) {
            val start = element.textRange.startOffset + reference.rangeInElement.startOffset
            if (offset !in start..start + reference.rangeInElement.length) continue
            val key = (reference as? MetaConfigKeyReference<*>)?.resolvedKey
            println("Reference '${reference.canonicalText}' resolves to " + when {
                key != null -> "key ${key.name}: ${key.descriptionText.text}"
                else -> reference.resolve()?.let { "${it.text.lines().first()} in ${it.containingFile?.name}" } ?: "nothing"
            })
        }
    }
}
