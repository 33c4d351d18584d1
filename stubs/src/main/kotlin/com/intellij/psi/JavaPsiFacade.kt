// Stand-in for the IDE's Java view of a project: the classes of its Kotlin files, seen through UAST, file facades
// (`FileKt`) included, then the classes of its libraries, which are out of reach here: those given to it.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement
import java.util.WeakHashMap

class JavaPsiFacade private constructor(private val project: Project) {
    /** The libraries' classes, as given. */
    val libraryClasses = mutableListOf<PsiClass>()

    /** The class named [qualifiedName] among the Kotlin files in [scope], else among the libraries' classes; null if none. */
    fun findClass(qualifiedName: String, scope: GlobalSearchScope): PsiClass? =
        PsiManager.getInstance(project).findFiles(scope).asSequence().filterIsInstance<KtFile>()
            .flatMap { (it.toUElement() as? UFile)?.classes.orEmpty() }
            .firstOrNull { it.qualifiedName == qualifiedName }
            ?: libraryClasses.firstOrNull { it.qualifiedName == qualifiedName }

    companion object {
        private val instances = WeakHashMap<Project, JavaPsiFacade>()

        @Synchronized
        fun getInstance(project: Project): JavaPsiFacade = instances.getOrPut(project) { JavaPsiFacade(project) }
    }
}
