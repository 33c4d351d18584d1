// Stand-in for the Kotlin plugin's import adder: the import goes at the end of the file's import list (and so into
// the file's document, a view of its text), unless the list holds it already.
package org.jetbrains.kotlin.idea.util

import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtImportDirective
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

class ImportInsertHelperImpl {
    companion object {
        fun addImport(project: Project, file: KtFile, fqName: FqName, allUnder: Boolean = false): KtImportDirective {
            file.importDirectives.firstOrNull { it.importedFqName == fqName && it.isAllUnder == allUnder }?.let { return it }
            val importList = file.importList!!
            val directive = KtPsiFactory(project).createImportDirective(ImportPath(fqName.asString() + if (allUnder) ".*" else ""))
            importList.add(directive)
            return directive
        }
    }
}
