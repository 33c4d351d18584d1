// Stand-in for the Kotlin plugin's module of a PSI element: the project's module whose folder holds its file.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope

val PsiElement.module: Module?
    get() {
        val file = containingFile?.virtualFile ?: return null
        return ProjectUtil.getModules(project ?: return null).firstOrNull { GlobalSearchScope.moduleScope(it).contains(file) }
    }
