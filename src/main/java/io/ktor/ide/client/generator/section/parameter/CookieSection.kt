/*
 * Turns cookie parameters into one cookie("httpName", name) call per line inside a request block.
 * It asks for the Cookie install block only when at least one cookie parameter exists; with none,
 * the fragment is null and the install set is empty.
 */
package io.ktor.ide.client.generator.section.parameter

import com.intellij.microservices.client.generator.utils.KotlinClientParameter
import io.ktor.ide.client.generator.install.Cookie
import io.ktor.ide.client.generator.section.KtorClientStructure
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtPsiFactory

class CookieSection : ParameterSection() {
    private val cookieParameters = mutableSetOf<KotlinClientParameter>()

    override fun parameters(): Set<KotlinClientParameter> = cookieParameters
    override fun addParameter(kotlinParameter: KotlinClientParameter) {
        cookieParameters.add(kotlinParameter)
    }

    private fun build(ktPsiFactory: KtPsiFactory): KtElement? {
        if (cookieParameters.isEmpty()) return null
        val statement = buildString {
            cookieParameters.forEach { param ->
                val name = param.name
                val httpName = param.httpName
                // The HTTP name is quoted as a string literal while the Kotlin name is inserted
                // bare, so it must be a valid identifier in the generated function.
                append("""cookie("$httpName", $name)""")
                appendLine()
            }
        }
        return ktPsiFactory.createBlockCodeFragment(statement, null)
    }

    override fun buildKtorClientStructure(ktPsiFactory: KtPsiFactory): KtorClientStructure =
        KtorClientStructure(build(ktPsiFactory), cookieParameters.takeIf { it.isNotEmpty() }?.let { setOf(Cookie) }
            ?: emptySet())
}
