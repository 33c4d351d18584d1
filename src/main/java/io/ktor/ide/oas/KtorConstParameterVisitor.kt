/*
 * Subclasses choose the value type and supply the two hooks, then pass an instance to accept on a
 * UAST tree and read the set afterwards. Returning false from visitExpression lets the visitor go
 * into the children of non-reference expressions, while true stops descent below references and
 * calls, which are followed by explicit resolution instead.
 */
package io.ktor.ide.oas

import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.PsiType
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.resolveToUElement
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Collects constant arguments from qualified references of a constant argument type,
 * following resolved references and the bodies of called methods.
 */
internal abstract class KtorConstParameterVisitor<T : Any>: AbstractUastVisitor() {
    /**
     * Being a set, equal values found in several places are kept once.
     */
    private val constArgumentSet = mutableSetOf<T>()
    /**
     * Keyed on the node being visited; a node already being visited is skipped, and
     * doPreventingRecursion then gives null, which both callers turn into true.
     */
    private val recursiveGuard = RecursionManager.createGuard<Any>(this::class.java.name)

    val constArguments: Set<T>
        get() = constArgumentSet

    override fun visitExpression(node: UExpression): Boolean {
        return recursiveGuard.doPreventingRecursion(node, true) {
            if (node !is UQualifiedReferenceExpression && node !is UReferenceExpression) {
                return@doPreventingRecursion false
            }

            // A reference of another type ends here without descending.
            if (!node.expressionType.isConstArgumentType()) {
                return@doPreventingRecursion true
            }

            when (node) {
                is UQualifiedReferenceExpression -> node.getConstArgument()?.let {
                    constArgumentSet.add(it)
                }
                is UReferenceExpression -> node.resolveToUElement()?.accept(this)
            }
            true
        } ?: true
    }

    override fun visitCallExpression(node: UCallExpression): Boolean {
        return recursiveGuard.doPreventingRecursion(node, true) {
            // A call of another type is skipped whole, arguments included, since true is returned.
            if (node.expressionType.isConstArgumentType()) {
                val sourceMethod = node.resolveToUElement() as? UMethod
                sourceMethod?.uastBody?.accept(this)
            }
            true
        } ?: true
    }

    abstract fun PsiType?.isConstArgumentType(): Boolean
    abstract fun UQualifiedReferenceExpression.getConstArgument(): T?
}
