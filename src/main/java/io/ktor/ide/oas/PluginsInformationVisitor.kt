package io.ktor.ide.oas

import com.intellij.microservices.jvm.oas.getOasSchemaForPsiType
import com.intellij.microservices.oas.OasHeader
import com.intellij.microservices.oas.OasMediaTypeObject
import com.intellij.microservices.oas.OasSchema
import com.intellij.psi.util.PsiTreeUtil
import io.ktor.ide.getSupportedContentTypes
import io.ktor.ide.inheritsApplicationPlugin
import io.ktor.ide.isApplication
import io.ktor.ide.isApplicationExtension
import io.ktor.ide.isEqualTo
import io.ktor.ide.isInstallPluginMethod
import io.ktor.ide.isStatusPagesConfig
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtLambdaArgument
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.visitor.AbstractUastVisitor
import java.util.Stack

class PluginsInformationVisitor : AbstractUastVisitor() {
    val mapping: MutableMap<TypeDescriptor, List<PartiallyKnownOasResponse>> = mutableMapOf()
    val contentTypes: MutableSet<String> = mutableSetOf()
    val knownSchemas: MutableMap<String, OasSchema> = mutableMapOf()
    val calls: Stack<UCallExpression> = Stack()

    override fun visitCallExpression(node: UCallExpression): Boolean {
        calls.push(node)

        val receiverType = node.receiverType
        if (receiverType.isApplication()) {
            if (node.isInstallPluginMethod()) {
                val contentTypes = node.getSupportedContentTypes()
                this.contentTypes.addAll(contentTypes)
                findStatusPagesConfig(node)
            } else {
                // Calls on Application that are not install are resolved and walked, to reach
                // configuration done in helper functions.
                node.resolve()?.toUElement()?.accept(this)
            }
        } else if (!isStatusPagesConfig(receiverType)) {
            // Calls on any other receiver are neither analysed nor descended into by this
            // override. Returning true skips afterVisitCallExpression, so the call is popped here.
            calls.pop()
            return true
        } else {
            if (node.methodName == "exception") {
                // Only handlers with exactly one type argument are mapped; others fall through to
                // the default visit.
                val exceptionType = node.typeArguments.singleOrNull() ?: return super.visitCallExpression(node)
                val callExpr = (node.sourcePsi as? KtCallExpression)
                val lambda = callExpr
                    ?.let { PsiTreeUtil.getChildrenOfTypeAsList(it, KtLambdaArgument::class.java).lastOrNull() }
                    ?.lambdaExpression
                val configBlock = lambda?.bodyExpression
                if (lambda != null) {
                    // The handler lambda declares the call and the cause, or fewer parameters (then
                    // these are null).
                    lambda.valueParameters.let { parameters ->
                        val callParam = parameters.getOrNull(0)
                        val causeParam = parameters.getOrNull(1)
                        // Each statement gets a fresh analyzer, and the map entry for the
                        // exception type holds the results of all the handler's statements.
                        val responses = mutableListOf<PartiallyKnownOasResponse>()
                        configBlock?.statements?.forEach { expr ->
                            val callsAnalyzer = CallsAnalyzerImpl(
                                knownSchemas,
                                calls,
                            )
                            expr.toUElement()?.accept(callsAnalyzer)
                            responses += callsAnalyzer.results
                            mapping[TypeDescriptor.fromType(exceptionType)] = responses
                        }
                    }
                }
            } else {
                node.resolve()?.toUElement()?.accept(this)
            }
        }


        return super.visitCallExpression(node)
    }

    private fun findStatusPagesConfig(node: UCallExpression) {
        val argumentExpression = node.valueArguments.firstOrNull()
        if (argumentExpression == null ||
            !inheritsApplicationPlugin(argumentExpression.expressionType) ||
            argumentExpression.sourcePsi?.text != "StatusPages"
        ) {
            return
        }

        val callExpr = (node.sourcePsi as? KtCallExpression)
        val configLambda = callExpr
            ?.let { PsiTreeUtil.getChildrenOfTypeAsList(it, KtLambdaArgument::class.java).lastOrNull() }
        val configBlock = configLambda?.lambdaExpression?.bodyExpression
        // Only the trailing lambda's statements are visited, which is where StatusPages handlers
        // are declared.
        configBlock?.statements?.forEach { expr ->
            expr.toUElement()?.accept(this)
        }
    }

    /**
     * Pops what visitCallExpression pushed, so calls always mirrors the current nesting of call
     * expressions.
     */
    override fun afterVisitCallExpression(node: UCallExpression) {
        calls.pop()
        super.afterVisitCallExpression(node)
    }

    // Only descend into Application and StatusPagesConfig extension functions
    override fun visitMethod(node: UMethod): Boolean {
        val function = node.sourcePsi as? KtNamedFunction ?: return true
        // Returning false lets the visitor enter these extension bodies; every other method is
        // skipped.
        if (isApplicationExtension(function) || isStatusPagesConfigExtension(function)) return false
        return true
    }
}

/**
 * Reads one statement of a StatusPages `exception<T> { call, cause -> }` handler: a response for each respond call in
 * it, with the headers appended before it. [calls] are the calls around the handler.
 */
class CallsAnalyzerImpl(
    private val knownSchemas: MutableMap<String, OasSchema>,
    private val calls: Stack<UCallExpression>,
) : AbstractUastVisitor() {
    private val headersVisitor = KtorOasHeadersVisitor()
    val results: MutableList<PartiallyKnownOasResponse> = mutableListOf()

    override fun visitCallExpression(node: UCallExpression): Boolean {
        headersVisitor.visitHeaderCall(node, knownSchemas)
        if (node.methodName?.startsWith("respond") == true) results += respondResponses(node, knownSchemas, headersVisitor.getDeclaredHeaders(), emptySet())
        return false
    }
}

/**
 * The responses of a respond call: one per HttpStatusCode constant it passes; one without a code when it passes a
 * status that is no constant (the exception thrown may tell it); 200 OK when it passes none. Another argument is the
 * body: its schema, whose generated schemas go into [knownSchemas], and its example, under text/plain for
 * respondText, else under each of [contentTypes] (any type when none is known).
 */
internal fun respondResponses(
    call: UCallExpression,
    knownSchemas: MutableMap<String, OasSchema>,
    headers: List<OasHeader>,
    contentTypes: Set<String>,
): List<PartiallyKnownOasResponse> {
    val statusCodeVisitor = KtorOasStatusCodeVisitor()
    call.valueArguments.forEach { it.accept(statusCodeVisitor) }
    val (statuses, others) = call.valueArguments.partition { it.expressionType.isEqualTo("io.ktor.http.HttpStatusCode") }
    val body = others.firstOrNull { it.expressionType != null }
    val content = body?.expressionType?.getOasSchemaForPsiType(true)?.let { (schema, generated) ->
        knownSchemas.putAll(generated)
        val example = (body.sourcePsi as? KtElement)?.accept(ExamplesVisitor, emptyMap())
        val types = if (call.methodName == "respondText") setOf("text/plain") else contentTypes.ifEmpty { setOf("*/*") }
        types.associateWith { OasMediaTypeObject(schema, example) }
    }.orEmpty()
    val codes = statusCodeVisitor.constArguments.ifEmpty { setOf(getKtorStatusCodes().getValue("OK").takeIf { statuses.isEmpty() }) }
    return codes.map { PartiallyKnownOasResponse(it?.status, it?.description, content, headers) }
}
