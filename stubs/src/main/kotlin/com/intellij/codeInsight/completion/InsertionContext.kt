// Stand-in for the IDE's insertion context: the editor and file where a lookup item was accepted, and the range
// that its lookup string took in the document.
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

class InsertionContext(val editor: Editor, val file: PsiFile, val startOffset: Int, val tailOffset: Int) {
    val document get() = editor.document
    val project get() = editor.project

    fun commitDocument() = PsiDocumentManager.getInstance(project).commitDocument(document)
}
