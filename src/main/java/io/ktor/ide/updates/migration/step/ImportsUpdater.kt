/*
 * Records import rewrites for one Kotlin file and computes the import list that results. Construct
 * it with the file's current imports, then call updateImportsByDeclaration and replaceImport as
 * often as needed to record old-to-new pairs, then read getNewImports. Nothing here edits the
 * file.
 */
package io.ktor.ide.updates.migration.step

import org.jetbrains.kotlin.idea.base.psi.kotlinFqName
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.isSubpackageOf
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.referenceExpressionRecursiveVisitor
import org.jetbrains.kotlin.resolve.ImportPath

class ImportsUpdater(private val oldImports: List<ImportPath>) {
    /**
     * Insertion-ordered sets, so a rewrite found twice is kept once and results follow discovery
     * order.
     */
    private val importsToRemove = LinkedHashSet<ImportPath>()
    private val importsToAdd = LinkedHashSet<ImportPath>()

    private fun updateImport(oldImport: ImportPath, newImport: ImportPath) {
        importsToRemove += oldImport
        importsToAdd += newImport
    }

    fun getNewImports(): Set<ImportPath> {
        // New imports come first, then the old ones not rewritten; e.g. old [a.X, b.Y] with
        // a.X→c.X gives {c.X, b.Y}.
        return importsToAdd + (oldImports.toSet() - importsToRemove)
    }

    /**
     * Updates imports based on the declaration it relates to
     */
    fun updateImportsByDeclaration(file: KtFile, importForDeclaration: Map<String, String>) {
        // References are matched by simple name first, and the resolved full name is then checked
        // against the map keys to rule out same-named declarations.
        val declarationsToImport = importForDeclaration.keys.map { it.substringAfterLast(".") }
        file.acceptChildren(referenceExpressionRecursiveVisitor { expression ->
            if (expression is KtNameReferenceExpression && expression.referencedName in declarationsToImport) {
                val element = expression.mainReference.resolve() ?: return@referenceExpressionRecursiveVisitor
                // References that don't resolve, have no qualified name, or whose name isn't a key
                // are skipped.
                val oldImport = element.kotlinFqName?.asString() ?: return@referenceExpressionRecursiveVisitor
                val newImport = importForDeclaration[oldImport] ?: return@referenceExpressionRecursiveVisitor
                updateImport(ImportPath.fromString(oldImport), ImportPath.fromString(newImport))
            }
        })
    }

    fun replaceImport(oldImportStr: String, newImportStr: String) {
        val oldImport = FqName(oldImportStr)
        val newImport = FqName(newImportStr)

        // isSubpackageOf compares whole name segments, so a.b matches a.b and a.b.c but not a.bc.
        val importsForMigration = oldImports.filter { it.fqName.isSubpackageOf(oldImport) }

        // exclude imports which are already new imports or have an alias
        val canBeMigratedImports = importsForMigration.filterNot { it.fqName.isSubpackageOf(newImport) || it.hasAlias() }

        for (oldImportPath in canBeMigratedImports) {
            val oldImportsStr = oldImportPath.fqName.asString()
            // Text replacement; e.g. with old a.b and new a.x.b, a.b.C becomes a.x.b.C, and the
            // star-import flag is carried over.
            val updatedImportName = oldImportsStr.replace(oldImportStr, newImportStr)
            val updatedImport = ImportPath(FqName(updatedImportName), oldImportPath.isAllUnder)

            updateImport(oldImportPath, updatedImport)
        }
    }
}
