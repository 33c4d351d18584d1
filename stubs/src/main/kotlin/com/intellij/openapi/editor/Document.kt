// Stand-in for the IDE's document: the text of a file open in the host, edited in memory; PsiDocumentManager
// brings the file's tree in line with it.
package com.intellij.openapi.editor

class Document(text: String) {
    var text = text
        private set

    fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)

    fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")

    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
        text = text.substring(0, startOffset) + s + text.substring(endOffset)
    }
}
