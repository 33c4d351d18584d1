// Stand-in for the Kotlin plugin's import facility: a file's import list is replaced by the given imports, in order.
package org.jetbrains.kotlin.idea.base.codeInsight

import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

class KotlinOptimizeImportsFacility private constructor() {
    /** A file with no import list (a file read from disk) is left as it is. */
    fun replaceImports(file: KtFile, imports: Collection<ImportPath>) {
        val importList = file.importList ?: return
        importList.children.forEach { it.delete() }
        imports.forEach { importList.add(KtPsiFactory(file.project).createImportDirective(it)) }
    }

    companion object {
        private val instance = KotlinOptimizeImportsFacility()

        fun getInstance() = instance
    }
}
