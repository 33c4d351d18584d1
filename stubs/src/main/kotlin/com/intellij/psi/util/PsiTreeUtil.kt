// Stand-in for the IDE's PSI tree utilities: only what the plugin calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
    /** The nearest of the element's parents (and the element itself, unless [strict]) of that class; null if none. */
    fun <T : PsiElement> getParentOfType(element: PsiElement?, type: Class<T>, strict: Boolean = true): T? =
        generateSequence(if (strict) element?.parent else element) { it.parent }.filterIsInstance(type).firstOrNull()
}
