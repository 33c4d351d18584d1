package io.ktor.ide.oas

import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasResponse
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import io.ktor.ide.inheritsParameters
import io.ktor.ide.isRoutingMethodCall
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.uast.UArrayAccessExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UThrowExpression
import org.jetbrains.uast.endsWithQualified
import org.jetbrains.uast.kotlin.KotlinULocalVariable
import org.jetbrains.uast.resolveToUElement
import org.jetbrains.uast.withContainingElements
import org.jetbrains.uast.visitor.AbstractUastVisitor
import java.util.Stack

/**
 * A variable of a route's path; an optional one is written {name?}.
 */
data class PathVariable(val name: String, val isOptional: Boolean)

/**
 * Reads a route's handler: the parameters it reads through call.parameters[...] or
 * queryParameters[...], a response for each respond call with the headers appended before it, and
 * for each exception thrown (`throw`, `error(...)`) what the application's StatusPages handlers of
 * its type answer; the schemas of the bodies sent are the known schemas.
 */
class KtorOasVisitor : AbstractUastVisitor() {
    private val schemas = mutableMapOf<String, OasSchema>()
    private val readParameters = mutableListOf<OasParameter>()
    private val sentResponses = mutableMapOf<String, OasResponse>()
    private val headersVisitor = KtorOasHeadersVisitor()
    private var applicationInfo: ApplicationInfo? = null

    val knownSchemas: Map<String, OasSchema> get() = schemas
    val parameters: List<OasParameter> get() = readParameters
    val responses: Map<String, OasResponse> get() = sentResponses

    override fun visitArrayAccessExpression(node: UArrayAccessExpression): Boolean {
        val name = node.indices.singleOrNull()?.evaluate() as? String
        if (name != null && node.receiver.expressionType.inheritsParameters() && readParameters.none { it.name == name }) {
            val place = getParameterInType(node.receiver)
            // the converter applied to the value, as in parameters["id"]?.toInt(), gives its type
            val converter = (node.uastParent as? UQualifiedReferenceExpression)?.takeIf { it.receiver == node }?.selector as? UCallExpression
            val type = converter?.methodName?.let { converterToSchemaType(it) } ?: OasSchemaType.STRING
            readParameters += OasParameter(name, place, null, place == OasParameterIn.PATH, false, OasSchema(type), null)
        }
        return false
    }

    override fun visitCallExpression(node: UCallExpression): Boolean {
        headersVisitor.visitHeaderCall(node, schemas)
        if (node.methodName?.startsWith("respond") == true) addResponse(node)
        if ((node.resolve() as? UMethod).isError()) addThrown(node, ERROR_METHOD_EXCEPTION_TYPE)
        return false
    }

    override fun visitThrowExpression(node: UThrowExpression): Boolean {
        node.thrownExpression.expressionType?.let { addThrown(node.thrownExpression, TypeDescriptor.fromType(it)) }
        return false
    }

    override fun afterVisitCallExpression(node: UCallExpression) = headersVisitor.finishVisitRouteCall(node)

    /**
     * The responses of a respond call (see respondResponses), bodies under the application's content types.
     */
    private fun addResponse(call: UCallExpression) {
        respondResponses(call, schemas, headersVisitor.getDeclaredHeaders(), applicationInfo(call).contentTypes)
            .flatMap { it.evaluateInContext(null) }.forEach { sentResponses[it.code] = it }
    }

    /**
     * What the StatusPages handlers of the exception's type, or of a type it extends, answer to it.
     */
    private fun addThrown(exception: UExpression, type: TypeDescriptor) {
        val application = applicationInfo(exception)
        val handlers = application.statusPagesMapping.filterKeys { it.typeName == type.typeName || type.inherits(it) }.values.flatten()
        if (handlers.isNotEmpty()) schemas.putAll(application.knownSchemas)
        handlers.flatMap { it.evaluateInContext(exception) }.forEach { sentResponses[it.code] = it }
    }

    /**
     * The application of the routing call around the handler (none outside one), read once.
     */
    private fun applicationInfo(element: UElement): ApplicationInfo = applicationInfo
        ?: ApplicationInfo.getApplicationInfoByRouting(element.withContainingElements.firstOrNull { isRoutingMethodCall(it) }?.sourcePsi as? KtCallExpression)
            .also { applicationInfo = it }
}

/**
 * The "type/subtype" that a register call's ContentType argument names, as in
 * register(ContentType.Application.Json, ...); else the default.
 */
fun UCallExpression.getContentTypeCallParameter(default: String): Collection<String> {
    val constant = Regex("""ContentType\.(\w+)\.(\w+)""").matchEntire(valueArguments.firstOrNull()?.sourcePsi?.text.orEmpty())
    val contentType = constant?.groupValues?.drop(1)?.joinToString("/") { it.replace(Regex("(?<=[a-z])(?=[A-Z])"), "-").lowercase() }
    return listOf(contentType ?: default)
}

private val INT_CONVERTERS = listOf("toInt", "toIntOrNull")
private val BOOLEAN_CONVERTERS = listOf("toBoolean", "toBooleanStrict", "toBooleanStrictOrNull")
private val NUMBER_CONVERTERS = listOf(
    "toDouble", "toDoubleOrNull", "toLong", "toLongOrNull", "toBigDecimal",
    "toBigDecimalOrNull", "toBigInteger", "toBigIntegerOrNull", "toFloat", "toFloatOrNull",
    "toShort", "toShortOrNull"
)

/**
 * Matches only error declared in a Kotlin file of package kotlin, not user functions with the same
 * name.
 */
internal fun UMethod?.isError(): Boolean =
    this?.name == "error" && (this.sourcePsi?.containingFile as? KtFile)?.packageFqName?.asString()?.equals("kotlin") == true

/**
 * Names not listed default to STRING. toShort and toLong map to NUMBER, not INTEGER.
 */
private fun converterToSchemaType(name: String): OasSchemaType {
    return when {
        name in INT_CONVERTERS -> OasSchemaType.INTEGER
        name in NUMBER_CONVERTERS -> OasSchemaType.NUMBER
        name in BOOLEAN_CONVERTERS -> OasSchemaType.BOOLEAN
        else -> OasSchemaType.STRING
    }
}

internal fun getParameterInType(node: UExpression): OasParameterIn {
    // For a local variable, its initializer is checked. For example, `val p =
    // call.queryParameters`, then `p["x"]`, gives QUERY.
    val ref = if (node is USimpleNameReferenceExpression) {
        (node.resolveToUElement() as? KotlinULocalVariable)?.uastInitializer
    } else {
        node
    }

    return when {
        // Anything not ending in queryParameters is assumed to be a PATH parameter.
        ref != null && ref.endsWithQualified("queryParameters") -> OasParameterIn.QUERY
        else -> OasParameterIn.PATH
    }
}

/**
 * Lists IllegalStateException and its supertypes under both Java and Kotlin names.
 */
internal val ERROR_METHOD_EXCEPTION_TYPE: TypeDescriptor = run {
    val kotlinIllegalStateException = "kotlin.IllegalStateException"
    // Java exception types are accepted alongside their Kotlin counterparts
    val javaKotlinIllegalStateExceptionAliases = listOf(
        "java.lang.IllegalStateException",
        "java.lang.RuntimeException",
        "java.lang.Exception",
        "java.lang.Throwable",
        kotlinIllegalStateException,
        "kotlin.RuntimeException",
        "kotlin.Exception",
        "kotlin.Throwable"
    )

    TypeDescriptor(kotlinIllegalStateException, javaKotlinIllegalStateExceptionAliases)
}

/**
 * Returns the second-from-top element and leaves the stack as it was. It needs at least two
 * elements.
 */
internal fun <T> Stack<T>.peekPrev(): T {
    val curr = this.pop()
    val prev = this.peek()
    this.push(curr)
    return prev
}
