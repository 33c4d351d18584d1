/*
 * Renders header parameters as a headers { append(...) } block inside the generated request. The
 * Authorization header is the exception: it becomes a Basic Auth install block instead of a header
 * line.
 */
package io.ktor.ide.client.generator.section.parameter

import com.intellij.microservices.client.generator.utils.KotlinClientParameter
import io.ktor.ide.client.generator.install.Auth
import io.ktor.ide.client.generator.install.InstallBlock
import io.ktor.ide.client.generator.section.KtorClientStructure
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtPsiFactory

class HeaderSection : ParameterSection() {
    private val installBlocks = mutableSetOf<InstallBlock>()
    private val headerParameters = mutableSetOf<KotlinClientParameter>()

    override fun parameters(): Set<KotlinClientParameter> = headerParameters
    override fun addParameter(kotlinParameter: KotlinClientParameter) {
        // Exact, case-sensitive match, so an "authorization" parameter stays a plain header. The
        // Authorization parameter is not kept in headerParameters, so parameters() does not report
        // it.
        if (kotlinParameter.httpName == "Authorization") {
            installBlocks.add(Auth.Basic)
        } else {
            headerParameters.add(kotlinParameter)
        }
    }

    private fun build(ktPsiFactory: KtPsiFactory): KtElement? {
        // With only an Authorization parameter this returns null, while the Auth install block is
        // still passed on.
        if (headerParameters.isEmpty()) return null
        val headerSection = buildString {
            appendLine("headers {")
            headerParameters.forEach { param ->
                val name = param.name
                val httpName = param.httpName
                appendLine("""append("$httpName", $name)""")
            }
            append("}")
        }
        return ktPsiFactory.createBlockCodeFragment(headerSection, null)
    }

    override fun buildKtorClientStructure(ktPsiFactory: KtPsiFactory): KtorClientStructure =
        KtorClientStructure(build(ktPsiFactory), installBlocks)
}
