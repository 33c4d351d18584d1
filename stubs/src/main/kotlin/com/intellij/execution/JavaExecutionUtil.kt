// Stand-in for the IDE's Java run helpers: only what the plugin calls.
package com.intellij.execution

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiClass

object JavaExecutionUtil {
    /** The class's simple name. */
    fun getPresentableClassName(qualifiedName: String?) = qualifiedName?.substringAfterLast('.')

    fun getRuntimeQualifiedName(psiClass: PsiClass): String? = psiClass.qualifiedName

    fun findModule(psiClass: PsiClass) = ModuleUtilCore.findModuleForPsiElement(psiClass)
}
