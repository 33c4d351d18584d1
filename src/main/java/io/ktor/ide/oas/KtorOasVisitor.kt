package io.ktor.ide.oas

import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasSchemaType
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.endsWithQualified
import org.jetbrains.uast.kotlin.KotlinULocalVariable
import org.jetbrains.uast.resolveToUElement
import java.util.Stack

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
internal fun converterToSchemaType(name: String): OasSchemaType {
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
