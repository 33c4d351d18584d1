// Stand-in for the IDE's document manager: one document per PSI file (a view of its text); committing a document
// composes a YAML file's tree anew from it (other trees are edited in place by the document).
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import org.jetbrains.yaml.psi.YAMLFile
import java.util.WeakHashMap

class PsiDocumentManager private constructor() {
    private val documents = HashMap<PsiFile, Document>()

    @Synchronized
    fun getDocument(file: PsiFile): Document = documents.getOrPut(file) { Document(file) }

    fun getPsiFile(document: Document): PsiFile = document.file

    fun commitDocument(document: Document) {
        (document.file as? YAMLFile)?.reparse(document.text)
    }

    companion object {
        private val instances = WeakHashMap<Project, PsiDocumentManager>()

        @JvmStatic
        @Synchronized
        fun getInstance(project: Project): PsiDocumentManager = instances.getOrPut(project) { PsiDocumentManager() }
    }
}
