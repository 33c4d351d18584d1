/*
 * Builds the request URL string template from a base URL and a path pattern. Each path parameter's
 * {httpName} placeholder is replaced with a reference to its Kotlin variable.
 */
package io.ktor.ide.client.generator.section.parameter

import com.intellij.microservices.client.generator.utils.KotlinClientParameter
import io.ktor.ide.client.generator.section.KtorClientStructure
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtPsiFactory

class UrlBuilder(private var url: String = "http://localhost", private var path: String = "/") : ParameterSection() {
    private val pathParameters = mutableSetOf<KotlinClientParameter>()
    override fun addParameter(kotlinParameter: KotlinClientParameter) {
        pathParameters.add(kotlinParameter)

        val placeholder = "{${kotlinParameter.httpName}}"
        // For path "/users/{id}" and a parameter with httpName id and name userId, path becomes
        // "/users/$userId".
        path = path.replace(placeholder, "$${kotlinParameter.name}")
    }

    private fun build(ktPsiFactory: KtPsiFactory): KtExpression {
        path = path.replace("{", "")
        path = path.replace("}", "")
        path = path.removePrefix("/")
        return ktPsiFactory.createExpression("\"$url/$path\"")
    }

    override fun parameters(): Set<KotlinClientParameter> = pathParameters
    override fun buildKtorClientStructure(ktPsiFactory: KtPsiFactory): KtorClientStructure =
        KtorClientStructure(build(ktPsiFactory))
}
