/*
 * Gathers the Ktor HttpStatusCode constants that a call passes as arguments, and follows that call
 * to the class or constructor it resolves to. From there it collects the codes found in superclass
 * constructor calls. Codes build up in statusCodes over every visit. The recursion guard keys on
 * each call node, which stops the same call from being re-entered while constructor chains are
 * followed.
 */
package io.ktor.ide.oas

import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.util.descendants
import io.ktor.ide.isEqualTo
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.resolution.singleFunctionCallOrNull
import org.jetbrains.kotlin.analysis.api.resolution.symbol
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtPrimaryConstructor
import org.jetbrains.kotlin.psi.KtSecondaryConstructor
import org.jetbrains.kotlin.psi.KtSuperTypeCallEntry
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.startsWithQualified
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.visitor.AbstractUastVisitor

class StatusCodeSearcher : AbstractUastVisitor() {
    private val recursionGuard = RecursionManager.createGuard<Any>(javaClass.name)
    var statusCodes = mutableListOf<HttpStatusCode>()

    /**
     * Visits each super-type call entry in the class, such as `: Base(HttpStatusCode.NotFound)`,
     * as a call: its arguments are checked and the chain continues into Base.
     */
    private fun handleClass(classOrObject: KtClassOrObject) {
        // handle super(200, "namedStatusCode")
        classOrObject.descendants()
            .filterIsInstance<KtSuperTypeCallEntry>()
            .forEach { superTypeCallEntry -> superTypeCallEntry.toUElement()?.accept(this) }
    }

    override fun visitCallExpression(node: UCallExpression): Boolean {
        // If this node is already being processed further up the stack, the guard returns null and
        // the method falls back to true; returning true keeps the visitor from descending into the
        // call's children.
        return recursionGuard.doPreventingRecursion(node, true) {
            // handle respond(HttpStatusCode.OK)
            node.valueArguments.filterIsInstance<UQualifiedReferenceExpression>().forEach {
                // Names that have no matching status code are skipped by return@forEach.
                if (isStatusCode(it)) statusCodes.add(getStatusCodeByNameOrNull(it.resolvedName) ?: return@forEach)
            }

            // handle HttpException(HttpStatusCode.OK)
            when (val ktCallee = node.sourcePsi?.let { call -> call as? KtCallElement }?.let {
                // Resolves the call to its single function symbol and takes that symbol's
                // declaring PSI, which selects the branch below.
                analyze(it) { it.resolveToCall()?.singleFunctionCallOrNull()?.symbol?.psi as? KtElement }
            }) {
                // OK, there is root class found
                is KtClassOrObject -> handleClass(ktCallee)

                // Here we need to jump to class
                is KtSecondaryConstructor -> ktCallee.delegationCall.toUElement()?.accept(this)

                // same like KtClassOrObject
                is KtPrimaryConstructor -> handleClass(ktCallee.containingClassOrObject)
            }
            true
        } ?: true
    }

    /**
     * Both the expression type and the `HttpStatusCode` receiver prefix must match, so
     * `HttpStatusCode.OK` qualifies.
     */
    private fun isStatusCode(expression: UQualifiedReferenceExpression): Boolean {
        return expression.expressionType.isEqualTo("io.ktor.http.HttpStatusCode")
                && expression.receiver.startsWithQualified("HttpStatusCode")
    }
}
