// Stand-in for the IDE's module of a Java run configuration: the module chosen, and the classes found from it.
package com.intellij.execution.configurations

import com.intellij.execution.ExecutionBundle
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

class JavaRunConfigurationModule(val project: Project, classesInLibraries: Boolean) {
    var module: Module? = null

    /** The module's files and libraries; the whole project's without a module. */
    val searchScope: GlobalSearchScope get() = module?.moduleContentWithDependenciesScope ?: GlobalSearchScope.allScope(project)

    fun findClass(qualifiedName: String?): PsiClass? =
        qualifiedName?.takeIf { it.isNotEmpty() }?.let { JavaPsiFacade.getInstance(project).findClass(it, searchScope) }

    /** The class, or an error with [expectedClassMessage] when none is named, or one naming the class not found. */
    fun checkModuleAndClassName(className: String?, expectedClassMessage: String): PsiClass {
        if (className.isNullOrEmpty()) throw RuntimeConfigurationException(expectedClassMessage)
        return findClass(className) ?: throw RuntimeConfigurationException(
            ExecutionBundle.message("class.not.found.in.module.error.message", className, (module?.name ?: project.name))
        )
    }

    companion object {
        /** The module that holds the class, if any. */
        fun getModulesForClass(project: Project, className: String?): Collection<Module> = listOfNotNull(
            JavaRunConfigurationModule(project, true).findClass(className)?.let { ModuleUtilCore.findModuleForPsiElement(it) }
        )
    }
}
