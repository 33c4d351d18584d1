/*
 * Collects the response headers a route handler appends, so they can be attached to the responses
 * sent after them. visitHeaderCall records each `append` call made on a response-headers receiver
 * whose header name is a constant string, and adds any schemas generated for the value's type to
 * the caller's map. getDeclaredHeaders hands out a copy of what has been collected so far.
 * finishVisitRouteCall empties the list when an HTTP-method route call ends, so headers from one
 * route do not carry into the next.
 */
package io.ktor.ide.oas

import com.intellij.microservices.jvm.oas.getOasSchemaForPsiType
import com.intellij.microservices.oas.OasHeader
import com.intellij.microservices.oas.OasSchema
import io.ktor.ide.isEqualTo
import io.ktor.ide.isOneOfHttpMethodCalls
import org.jetbrains.uast.UCallExpression

class KtorOasHeadersVisitor {
    private val visitedHeaders = mutableListOf<OasHeader>()

    fun getDeclaredHeaders(): List<OasHeader> {
        // A copy is returned, so clearing the list later does not change lists already handed out.
        return buildList {
            addAll(visitedHeaders)
        }
    }

    fun visitHeaderCall(call: UCallExpression, knownSchemas: MutableMap<String, OasSchema>) {
        val receiverType = call.receiverType
        if (RESPONSE_HEADERS_FQNAMES.any { receiverType.isEqualTo(it) }) {
            when (call.methodName) {
                "append" -> {
                    val headerNameExpression = call.valueArguments.firstOrNull() ?: return
                    // Only names that evaluate to a constant String are recorded; a header name
                    // computed at runtime is skipped.
                    val headerName = headerNameExpression.evaluate() as? String ?: return

                    val headerValueExpression = call.valueArguments.getOrNull(1) ?: return
                    val headerValue = headerValueExpression.getExpressionType() ?: return

                    // The value's type gives the header schema, along with any schemas generated
                    // while building it.
                    val (oasSchema, generatedSchemes) = headerValue.getOasSchemaForPsiType(true) ?: return
                    knownSchemas.putAll(generatedSchemes)

                    visitedHeaders.add(OasHeader(headerName, true, oasSchema))
                }
            }
        }
    }

    fun finishVisitRouteCall(call: UCallExpression) {
        if (isOneOfHttpMethodCalls(call)) {
            visitedHeaders.clear()
        }
    }
}
