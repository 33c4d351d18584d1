// Stand-in for the Kotlin plugin's PSI utilities: only what the plugin calls.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

object GenericPsiUtils {
    fun getModule(element: PsiElement): Module? = ModuleUtilCore.findModuleForPsiElement(element)
}
