/*
 * Emits query parameters as a url { parameters.append(...) } expression, with one append per
 * parameter in insertion order. It emits nothing when no query parameter was added.
 */
package io.ktor.ide.client.generator.section.parameter

import com.intellij.microservices.client.generator.utils.KotlinClientParameter
import io.ktor.ide.client.generator.section.KtorClientStructure
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtPsiFactory

class UrlSection : ParameterSection() {
    private val queryParameters = mutableSetOf<KotlinClientParameter>()
    override fun parameters(): Set<KotlinClientParameter> = queryParameters
    override fun addParameter(kotlinParameter: KotlinClientParameter) {
        // Entries are kept in a set, so a parameter equal to one already added is ignored.
        queryParameters.add(kotlinParameter)
    }

    private fun build(ktPsiFactory: KtPsiFactory): KtExpression? {
        if (queryParameters.isEmpty()) return null
        val section = buildString {
            appendLine("url {")
            queryParameters.forEach { param ->
                val name = param.name
                val origName = param.httpName
                appendLine("""parameters.append("$origName", $name)""")
            }
            append("}")
        }

        // The whole multi-line block is parsed as a single Kotlin call expression: a url call with
        // a trailing lambda.
        return ktPsiFactory.createExpression(section)
    }

    override fun buildKtorClientStructure(ktPsiFactory: KtPsiFactory): KtorClientStructure =
        KtorClientStructure(build(ktPsiFactory))
}
