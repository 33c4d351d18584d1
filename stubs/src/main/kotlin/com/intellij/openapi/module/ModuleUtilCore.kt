// Stand-in for the IDE's module helpers: the module whose folder holds an element's file.
package com.intellij.openapi.module

import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiElement

object ModuleUtilCore {
    fun findModuleForPsiElement(element: PsiElement): Module? {
        val file = element.containingFile?.virtualFile ?: return null
        return ProjectUtil.getModules(element.project).firstOrNull { it.moduleContentScope.contains(file) }
    }
}
