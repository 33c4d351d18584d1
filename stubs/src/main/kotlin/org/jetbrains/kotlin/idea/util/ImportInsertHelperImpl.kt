// Stand-in for the Kotlin plugin's import adder: the import goes at the end of the file's import list, unless the
// list holds it already. Tree and document are not kept in step here (no Kotlin parser), so the same line is also
// written into the file's document, where the import list ends.
package org.jetbrains.kotlin.idea.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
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
            val document = PsiDocumentManager.getInstance(project).getDocument(file)
            val end = importList.textRange.endOffset
            val length = importList.textLength
            val directive = KtPsiFactory(project).createImportDirective(ImportPath(fqName.asString() + if (allUnder) ".*" else ""))
            importList.add(directive)
            document.insertString(end, importList.text.substring(length))
            return directive
        }
    }
}
