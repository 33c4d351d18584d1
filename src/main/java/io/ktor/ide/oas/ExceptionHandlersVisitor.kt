/*
 * Walks a UAST tree for respond calls made on the tracked call parameter, following receiverless
 * calls into Kotlin functions. callParam and causeParam hold whichever parameters currently stand
 * for the handler's call and exception; they are swapped to the callee's parameters while its body
 * is visited, then restored.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasResponse
import com.intellij.psi.PsiType
import io.ktor.ide.KTOR_ALL_RESPOND_METHODS
import io.ktor.ide.inheritsApplicationCall
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.tryResolve
import org.jetbrains.uast.visitor.AbstractUastVisitor

private class ExceptionHandlersVisitor(
    var callParam: KtParameter,
    var causeParam: KtParameter,
    val mapping: MutableMap<PsiType, MutableList<OasResponse>>
) : AbstractUastVisitor() {
    // The functions being followed, so a recursive helper is not entered again.
    private val followed = mutableSetOf<KtNamedFunction>()

    override fun visitCallExpression(call: UCallExpression): Boolean {
        val rcvr = call.receiver
        if (rcvr == null) {
            // Argument position holding the tracked parameter, or null if absent; passing
            // callParam second gives 1, so the callee's valueParameters[1] becomes the tracked
            // one.
            val callParamIdx = call.valueArguments.indexOfFirst { it.tryResolve() == callParam }.takeIf { it >= 0 }
            val causeParamIdx = call.valueArguments.indexOfFirst { it.tryResolve() == causeParam }.takeIf { it >= 0 }

            // Follow the call into the called function, tracking where the call and cause parameters are passed
            (call.resolve() as? KtNamedFunction)?.takeIf { followed.add(it) }?.let { fn ->
                val oldCallParam = callParam
                val oldCauseParam = causeParam

                callParamIdx?.let { callParam = fn.valueParameters[it] }
                causeParamIdx?.let { causeParam = fn.valueParameters[it] }

                fn.toUElement()?.accept(this)

                // Restoring keeps tracking correct for later sibling calls in the caller once the
                // nested visit returns.
                callParam = oldCallParam
                causeParam = oldCauseParam
                followed.remove(fn)
            }

            return false
        }

        val rcvrType = rcvr.getExpressionType() ?: return false

        if (!rcvrType.inheritsApplicationCall()) return false
        // Only calls whose receiver is the tracked parameter itself pass; other ApplicationCall
        // receivers are skipped.
        if (rcvr.tryResolve() != callParam) return false

        if (call.methodName !in KTOR_ALL_RESPOND_METHODS) return false

        return false
    }
}
