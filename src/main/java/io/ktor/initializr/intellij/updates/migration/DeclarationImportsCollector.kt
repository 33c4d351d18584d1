/*
 * Walks a Kotlin PSI tree and, for each simple name reference whose name appears in
 * declarationsToImport, resolves it to a fully qualified name. It then appends the import that
 * migration.importForDeclaration maps that name to onto the caller-owned importsToAdd list.
 * visitElement recurses into every child so the walk reaches nested reference expressions.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.psi.PsiElement
import io.ktor.ide.initializr.json.KtorMigrationUtil
import org.jetbrains.kotlin.idea.refactoring.fqName.getKotlinFqName
import org.jetbrains.kotlin.nj2k.postProcessing.resolve
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtVisitorVoid

class DeclarationImportsCollector internal constructor(
    private val declarationsToImport: HashSet<String>,
    private val migration: KtorMigrationUtil,
    private val importsToAdd: MutableList<String>
) : KtVisitorVoid() {
    override fun visitElement(element: PsiElement) = element.acceptChildren(this)

    override fun visitReferenceExpression(expression: KtReferenceExpression) {
        // A matching reference is not descended into; every other reference expression keeps the
        // walk going through its children.
        if (expression is KtNameReferenceExpression && declarationsToImport.contains(expression.getReferencedName())) {
            // An unresolvable reference ends only this visit, and its siblings are still visited.
            val fqn = expression.resolve()
                ?.getKotlinFqName()
                ?.asString()
                ?: return
            // References to nested ".Feature" objects are looked up by their owner's name
            val fqnShort =
                if (expression.getReferencedName() == "Feature") fqn
                else fqn.removeSuffix(".Feature")
            // A name missing from the map adds nothing; the list is not deduplicated, so each
            // matching reference can add the same import again.
            migration.importForDeclaration[fqnShort]?.also {
                importsToAdd.add(it)
            }
        }
        else expression.acceptChildren(this)
    }
}
