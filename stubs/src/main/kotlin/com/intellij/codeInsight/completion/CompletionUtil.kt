// Stand-in for the IDE's completion utilities: the dummy identifier that the completion copy of a file holds at
// the caret, and the element of the original file at a copy element's place.
package com.intellij.codeInsight.completion

import com.intellij.psi.PsiElement

object CompletionUtil {
    const val DUMMY_IDENTIFIER_TRIMMED = "HostCompletionDummy"

    fun getOriginalElement(element: PsiElement): PsiElement? =
        element.containingFile?.originalFile?.findElementAt(element.textRange.startOffset)
}
