// Stand-in for the Kotlin plugin's line start of a file, read from the file's text.
package org.jetbrains.kotlin.idea.base.psi

import com.intellij.psi.PsiFile

/** The offset of the first non-blank character of the 0-based [line]; null when the file has no such line. */
fun PsiFile.getLineStartOffset(line: Int): Int? {
    val text = text
    if (line < 0) return null
    var start = 0
    repeat(line) {
        start = text.indexOf('\n', start) + 1
        if (start == 0) return null
    }
    while (start < text.length && (text[start] == ' ' || text[start] == '\t')) start++
    return start
}
