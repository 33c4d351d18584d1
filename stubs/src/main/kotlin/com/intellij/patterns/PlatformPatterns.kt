// Stand-in for the IDE's pattern factory: only what the plugin calls.
package com.intellij.patterns

import com.intellij.psi.PsiElement

object PlatformPatterns {
    fun <T : PsiElement> psiElement(type: Class<T>) = PsiElementPattern(type)
}
