// Stand-in for the IDE's module utilities: the module whose folder holds an element's file (the innermost one).
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

object ModuleUtilCore {
    fun findModuleForPsiElement(element: PsiElement): Module? {
        val file = element.containingFile ?: return null
        val virtualFile = file.virtualFile ?: return null
        return ProjectUtil.getModules(file.project).filter { it.moduleContentScope.contains(virtualFile) }.maxByOrNull { it.dir.path.length }
    }

    fun findModuleForFile(file: VirtualFile, project: Project): Module? =
        ProjectUtil.getModules(project).filter { it.moduleContentScope.contains(file) }.maxByOrNull { it.dir.path.length }
}
