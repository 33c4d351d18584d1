/*
 * Turns Kotlin PSI expressions into OAS example values, passing along a map from parameter names
 * to values already worked out. Literals become string, boolean or number values, and calls to the
 * collection builders become arrays. Other calls resolve to their target function, and the visit
 * goes into it with the arguments bound by name or position, so a primary constructor yields an
 * object of its parameters. References first look up their name in the map, and otherwise visit
 * the declaration they resolve to, such as a property whose initializer is then visited.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasArrayValue
import com.intellij.microservices.oas.OasBooleanValue
import com.intellij.microservices.oas.OasExampleValue
import com.intellij.microservices.oas.OasNullValue
import com.intellij.microservices.oas.OasNumberValue
import com.intellij.microservices.oas.OasObjectValue
import com.intellij.microservices.oas.OasStringValue
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.analysis.api.resolution.singleFunctionCallOrNull
import org.jetbrains.kotlin.analysis.api.resolution.symbol
import org.jetbrains.kotlin.analysis.api.session.KaSessionProvider
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtConstantExpression
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtPrimaryConstructor
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtVisitor
import org.jetbrains.kotlin.psi.stubs.elements.KtStubElementTypes
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getUastParentOfType

/**
 * The Kotlin functions that make a list, set or array of their arguments.
 */
internal val ARRAY_CREATION_CALLS = listOf("listOf", "mutableListOf", "setOf", "mutableSetOf", "arrayOf")

/**
 * Holds no state; everything per call travels in the data map, and a null result means no example
 * could be built.
 */
internal object ExamplesVisitor : KtVisitor<OasExampleValue?, Map<String, OasExampleValue?>>() {
    override fun visitStringTemplateExpression(expression: KtStringTemplateExpression, data: Map<String, OasExampleValue?>?): OasExampleValue? {
        // The enclosing UAST expression is evaluated so a template or concatenation of constants
        // becomes one string, and a non-constant part makes evaluateString give null.
        expression.getUastParentOfType<UExpression>()?.let { uExpression ->
            val string = uExpression.evaluateString()
            if (string != null) {
                return OasStringValue(string)
            }
        }
        // An unevaluable string gives OasNullValue rather than null, so callers still see a value.
        return OasNullValue
    }

    override fun visitConstantExpression(expression: KtConstantExpression, data: Map<String, OasExampleValue?>?): OasExampleValue? {
        return when (expression.elementType) {
            KtStubElementTypes.NULL -> OasNullValue
            // Only the text "true" gives true, and any other text gives false.
            KtStubElementTypes.BOOLEAN_CONSTANT -> OasBooleanValue(expression.text.toBoolean())
            KtStubElementTypes.FLOAT_CONSTANT -> OasNumberValue(expression.text.replace("_", "").toDouble())
            // The raw source text is kept, quotes included.
            KtStubElementTypes.CHARACTER_CONSTANT -> OasStringValue(expression.text)
            // Underscores and the L or U suffixes are dropped; 0x and 0b give hexadecimal and binary.
            KtStubElementTypes.INTEGER_CONSTANT -> expression.text.lowercase().replace("_", "").trimEnd('l', 'u').let {
                // For example 0xFF_L becomes 0xffl, then 0xff, then ff parsed in base 16, which is
                // 255; a value outside Long's range, such as a large ULong, makes toLong throw.
                OasNumberValue(if (it.startsWith("0x")) it.drop(2).toLong(16) else if (it.startsWith("0b")) it.drop(2).toLong(2) else it.toLong())
            }
            else -> OasNullValue
        }
    }

    // For class P(val a: Int, val b: String = "x") called as P(1), this gives {a: 1, b: "x"}; a
    // parameter with no bound value and no default becomes OasNullValue, and if every value is
    // OasNullValue (or there are no parameters) the result is null, not an empty object.
    override fun visitPrimaryConstructor(
        constructor: KtPrimaryConstructor,
        data: Map<String, OasExampleValue?>
    ): OasExampleValue? {
        return constructor.valueParameters.mapNotNull {
            val name = it.name ?: return@mapNotNull null
            // A name bound to null counts as absent here, so its default value is used; defaults
            // are visited with an empty map, so they cannot see the other arguments.
            val value = data[name]
                ?: it.defaultValue?.accept(this, emptyMap())
                ?: OasNullValue

            name to value
        }.takeIf { it.any { (_, value) -> value != OasNullValue } }?.toMap()?.let {
            OasObjectValue(it)
        }
    }

    override fun visitCallExpression(expression: KtCallExpression, data: Map<String, OasExampleValue?>): OasExampleValue? {
        if (ARRAY_CREATION_CALLS.contains(expression.calleeExpression!!.text)) {
            // Arguments whose example is null are dropped, so listOf(1, f()) with an unresolvable
            // f gives [1].
            return expression.valueArguments.mapNotNull {
                it.getArgumentExpression()?.accept(this, data)
            }.let(::OasArrayValue)
        }

        val project = expression.project

        val provider = KaSessionProvider.getInstance(project)
        val session = provider.getAnalysisSession(expression)
        // Entering analysis is paired with leaving it in the finally block, so the session is left
        // even when resolution throws.
        provider.beforeEnteringAnalysis(session, expression)

        val callee = try {
            // Only a call that resolves to a single function whose declaration is a KtFunction
            // continues; anything else makes the whole result null.
            val call = with(session) { expression.resolveToCall() }?.singleFunctionCallOrNull()
            call?.symbol?.psi as? KtFunction
        } finally {
            provider.afterLeavingAnalysis(session, expression)
        } ?: return null

        // Of the function kinds, only a primary constructor has an override here, so this mainly
        // builds objects from constructor calls.
        return callee.accept(
            this,
            data + expression.valueArguments.mapIndexedNotNull { index, param ->
                val name = param.getArgumentName()?.text
                    ?: callee.valueParameters.getOrNull(index)?.name
                    ?: return@mapIndexedNotNull null

                // A null value is still stored under its name, which the constructor visit then
                // treats as absent.
                name to param.getArgumentExpression()?.accept(this, data)
            }.toMap(),
        )
    }

    override fun visitReferenceExpression(expression: KtReferenceExpression, data: Map<String, OasExampleValue?>): OasExampleValue? {
        expression.name?.let { name ->
            if (data.containsKey(name)) {
                return data[name]
            }
        }

        // The declaration is visited with the same data, so for example a reference to a val goes
        // on to its initializer.
        val resolved = expression.mainReference.resolve() as? KtElement ?: return null
        return resolved.accept(this, data)
    }

    override fun visitProperty(property: KtProperty, data: Map<String, OasExampleValue?>): OasExampleValue? {
        // A property with no initializer gives null.
        return property.initializer?.accept(this, data)
    }

    override fun visitDotQualifiedExpression(
        expression: KtDotQualifiedExpression,
        data: Map<String, OasExampleValue?>
    ): OasExampleValue? {
        // Only the last direct reference child, the selector, is visited: Defaults.NAME resolves
        // NAME, and Obj.create(1) goes to the call.
        return PsiTreeUtil.getChildrenOfTypeAsList(
            expression,
            KtReferenceExpression::class.java
        ).lastOrNull()?.accept(this, data)
    }
}
