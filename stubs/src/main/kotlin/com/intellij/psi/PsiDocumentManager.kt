// Stand-in for the IDE's document manager: one document per PSI file, made from the file's text when first
// asked for; committing a document composes a YAML file's tree anew from it (other trees are as given).
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import org.jetbrains.yaml.psi.YAMLFile
import java.util.WeakHashMap

class PsiDocumentManager private constructor() {
    private val documents = HashMap<PsiFile, Document>()

    @Synchronized
    fun getDocument(file: PsiFile): Document = documents.getOrPut(file) { Document(file.text) }

    @Synchronized
    fun getPsiFile(document: Document): PsiFile? = documents.entries.firstOrNull { it.value === document }?.key

    fun commitDocument(document: Document) {
        (getPsiFile(document) as? YAMLFile)?.reparse(document.text)
    }

    companion object {
        private val instances = WeakHashMap<Project, PsiDocumentManager>()

        @Synchronized
        fun getInstance(project: Project): PsiDocumentManager = instances.getOrPut(project) { PsiDocumentManager() }
    }
}
