// Stand-in for the IDE's Java view of a project: the classes of its Kotlin files, seen through UAST, file facades
// (`FileKt`) included.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement

class JavaPsiFacade private constructor(private val project: Project) {
    /** The class named [qualifiedName] among the Kotlin files in [scope]; null if none. */
    fun findClass(qualifiedName: String, scope: GlobalSearchScope): PsiClass? =
        PsiManager.getInstance(project).findFiles(scope).asSequence().filterIsInstance<KtFile>()
            .flatMap { (it.toUElement() as? UFile)?.classes.orEmpty() }
            .firstOrNull { it.qualifiedName == qualifiedName }

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = JavaPsiFacade(project)
    }
}
