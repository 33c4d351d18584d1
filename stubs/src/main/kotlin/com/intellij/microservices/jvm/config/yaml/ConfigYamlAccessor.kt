// Stand-in for the IDE's YAML configuration accessor: finds a key path ("a.b.c") under its root (a document or a
// key), and creates the missing part of one: the keys are written into the file's document, nested under the
// deepest existing key and indented as its entries are, and the file's tree is composed anew.
package com.intellij.microservices.jvm.config.yaml

import com.intellij.microservices.jvm.config.MetaConfigKeyManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

class ConfigYamlAccessor(root: PsiElement, manager: MetaConfigKeyManager) {
    private val file = root.containingFile as YAMLFile
    private val rootName = if (root is YAMLKeyValue) ConfigYamlUtils.getQualifiedConfigKeyName(root) + "." else ""
    private val binder = ModuleUtilCore.findModuleForPsiElement(file)?.let { manager.getConfigKeyNameBinder(it) }

    private fun path(qualifiedName: String?) = "$rootName$qualifiedName".split('.')

    private fun topLevelValue() = file.documents.first().topLevelValue

    /** The keys of [path] that exist, from the document root down. */
    private fun existing(path: List<String>): List<YAMLKeyValue> {
        val found = mutableListOf<YAMLKeyValue>()
        var value = topLevelValue()
        for (part in path) {
            val next = (value as? YAMLMapping)?.keyValues?.firstOrNull { binder?.matchesPart(part, it.keyText) ?: (part == it.keyText) } ?: break
            found += next
            value = next.value
        }
        return found
    }

    fun findExistingKey(qualifiedName: String?): YAMLKeyValue? =
        existing(path(qualifiedName)).takeIf { it.size == path(qualifiedName).size }?.last()

    /** Creates the keys of the path that are missing; null when the deepest existing key holds a scalar or a list. */
    fun create(qualifiedName: String?): YAMLKeyValue? {
        val path = path(qualifiedName)
        val found = existing(path)
        if (found.size == path.size) return found.last()
        val parent = found.lastOrNull()
        val siblings = if (parent == null) topLevelValue() else parent.value
        if (siblings != null && siblings !is YAMLMapping) return null
        val text = file.text
        val indent = siblings?.let { column(text, it) } ?: parent?.let { column(text, it) + 2 } ?: 0
        val entry = path.drop(found.size).mapIndexed { i, key -> "\n" + " ".repeat(indent + 2 * i) + key + ":" }.joinToString("")
        // The new lines go at the end of the line where the parent (or the document's mapping) ends.
        val end = (parent ?: siblings)?.textRange?.endOffset ?: text.length
        val offset = text.indexOf('\n', maxOf(end - 1, 0)).takeIf { it >= 0 } ?: text.length
        val documents = PsiDocumentManager.getInstance(file.project)
        val document = documents.getDocument(file)
        document.insertString(offset, if (offset == 0) entry.drop(1) else entry)
        documents.commitDocument(document)
        return findExistingKey(qualifiedName)
    }

    private fun column(text: String, element: PsiElement): Int {
        val start = element.textRange.startOffset
        return start - (text.lastIndexOf('\n', start - 1) + 1)
    }
}
