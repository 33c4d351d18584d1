/*
 * Turns a response whose status code may be unknown into concrete OpenAPI responses, taking codes
 * from the thrown exception expression through a StatusCodeSearcher visitor when none is set.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasHeader
import com.intellij.microservices.oas.OasMediaTypeObject
import com.intellij.microservices.oas.OasResponse
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.uast.UExpression

class PartiallyKnownOasResponse(
    var code: String? = null,
    var description: String? = null,
    val content: Map<String, OasMediaTypeObject>,
    val headers: List<OasHeader>,
) {
    fun evaluateInContext(exceptionExpr: UExpression?): List<OasResponse> {
        // A set code wins, giving exactly one response and ignoring the exception.
        code?.let {
            return listOf(
                OasResponse(
                    it,
                    description,
                    content,
                    headers,
                )
            )
        }
        // With neither a code nor an exception, no response results.
        exceptionExpr ?: return emptyList()
        // One response per status found; a set description overrides the status's own.
        return findStatusCodes(exceptionExpr).map { status ->
            OasResponse(
                status.status,
                description ?: status.description,
                content,
                headers,
            )
        }
    }
}

@RequiresReadLock
internal fun findStatusCodes(exceptionExpr: UExpression): List<HttpStatusCode> {
    val visitor = StatusCodeSearcher()
    exceptionExpr.accept(visitor)
    // Read after accept returns, so it holds whatever the walk collected.
    return visitor.statusCodes
}
