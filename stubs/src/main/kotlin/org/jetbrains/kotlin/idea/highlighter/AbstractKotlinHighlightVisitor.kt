// Stand-in for the Kotlin plugin's highlighter: it keeps the elements whose error highlighting is suppressed.
package org.jetbrains.kotlin.idea.highlighter

import com.intellij.psi.PsiElement
import java.util.Collections
import java.util.WeakHashMap

abstract class AbstractKotlinHighlightVisitor {
    companion object {
        private val suppressed = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<PsiElement, Boolean>()))

        fun suppressHighlight(element: PsiElement) {
            suppressed += element
        }

        fun unsuppressHighlight(element: PsiElement) {
            suppressed -= element
        }

        /** Whether the highlighter leaves the element's errors unshown. */
        fun isHighlightSuppressed(element: PsiElement) = element in suppressed
    }
}
