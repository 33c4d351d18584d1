/*
 * Turns each request into a method builder, sending its path, query, header and cookie parameters,
 * its body, its media type and its authentication to the matching sections. It then adds every
 * builder to one client builder, which produces the Kotlin file through the project's PSI factory.
 */
package io.ktor.ide.client.generator

import com.intellij.microservices.client.generator.HttpClientGenerator
import com.intellij.microservices.client.generator.HttpClientRequest
import com.intellij.microservices.client.generator.HttpClientRequest.Authentication
import com.intellij.microservices.client.generator.HttpClientRequest.ParameterPlace
import com.intellij.openapi.project.Project
import io.ktor.ide.client.generator.install.Auth
import io.ktor.ide.client.generator.section.KtorMethodBuilder
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtPsiFactory

/**
 * The Ktor generator of the host's HTTP-client generation: one Kotlin file with the client and one function per
 * request.
 */
class KtorHttpClientGenerator : HttpClientGenerator {
    override fun generate(project: Project, requests: List<HttpClientRequest>): KtFile {
        val clientBuilder = KtorClientBuilder()
        // With an empty request list, the file comes from a client builder with no requests added.
        for (request in requests) {
            // The method is written as client.<requestType>(...), so it is the HTTP method in lower case.
            val methodBuilder = KtorMethodBuilder(request.method.lowercase(), request.name, request.url, request.path)
            request.parameters.forEach { (place, parameters) ->
                val section = when (place) {
                    ParameterPlace.PATH -> methodBuilder.urlBuilder
                    ParameterPlace.QUERY -> methodBuilder.urlSection
                    ParameterPlace.HEADER -> methodBuilder.headerSection
                    ParameterPlace.COOKIE -> methodBuilder.cookieSection
                }
                parameters.forEach(section::addParameter)
            }
            // The body and its media type are added separately, and either may be absent.
            request.body?.let(methodBuilder.bodySection::addParameter)
            request.bodyMediaType?.let(methodBuilder.bodySection::addContentType)
            // A request with no authentication maps to null, so no install section is added for
            // it.
            when (request.authentication) {
                Authentication.BASIC -> Auth.Basic
                Authentication.DIGEST -> Auth.Digest
                Authentication.BEARER -> Auth.Bearer
                null -> null
            }?.let(methodBuilder::addInstallSection)
            clientBuilder.addRequestBuilder(methodBuilder)
        }
        return clientBuilder.build(KtPsiFactory(project))
    }
}
