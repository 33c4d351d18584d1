// Stand-in for the IDE's class finder of a project. The classes of the project's libraries are out of reach here:
// they are those given to it, found by qualified name.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import java.util.WeakHashMap

class JavaPsiFacade private constructor() {
    /** The libraries' classes, as given. */
    val libraryClasses = mutableListOf<PsiClass>()

    fun findClass(qualifiedName: String, scope: GlobalSearchScope): PsiClass? = libraryClasses.firstOrNull { it.qualifiedName == qualifiedName }

    companion object {
        private val instances = WeakHashMap<Project, JavaPsiFacade>()

        @Synchronized
        fun getInstance(project: Project): JavaPsiFacade = instances.getOrPut(project) { JavaPsiFacade() }
    }
}
