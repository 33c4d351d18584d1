// Stand-in for the IDE's UAST visitor: a visit answers true to skip the element's children. References,
// literals, templates and index expressions are also visited as expressions.
package org.jetbrains.uast.visitor

import org.jetbrains.uast.UArrayAccessExpression
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UFile
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UThrowExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UVariable

interface UastVisitor {
    fun visitElement(node: UElement): Boolean

    fun visitFile(node: UFile): Boolean = visitElement(node)
    fun visitClass(node: UClass): Boolean = visitElement(node)
    fun visitMethod(node: UMethod): Boolean = visitElement(node)
    fun visitVariable(node: UVariable): Boolean = visitElement(node)
    fun visitExpression(node: UExpression): Boolean = visitElement(node)
    /**
     * Calls, lambdas and blocks go straight to visitElement in this stub, not through
     * visitExpression as in the IDE's visitor, so an overridden visitExpression does not see them.
     */
    fun visitCallExpression(node: UCallExpression): Boolean = visitElement(node)
    fun visitLambdaExpression(node: ULambdaExpression): Boolean = visitElement(node)
    fun visitBlockExpression(node: UBlockExpression): Boolean = visitElement(node)
    fun visitQualifiedReferenceExpression(node: UQualifiedReferenceExpression): Boolean = visitExpression(node)
    fun visitSimpleNameReferenceExpression(node: USimpleNameReferenceExpression): Boolean = visitExpression(node)
    fun visitCallableReferenceExpression(node: UCallableReferenceExpression): Boolean = visitExpression(node)
    fun visitLiteralExpression(node: ULiteralExpression): Boolean = visitExpression(node)
    fun visitPolyadicExpression(node: UPolyadicExpression): Boolean = visitExpression(node)
    fun visitArrayAccessExpression(node: UArrayAccessExpression): Boolean = visitExpression(node)
    fun visitThrowExpression(node: UThrowExpression): Boolean = visitExpression(node)

    fun afterVisitElement(node: UElement) {}
    fun afterVisitCallExpression(node: UCallExpression) = afterVisitElement(node)
}
