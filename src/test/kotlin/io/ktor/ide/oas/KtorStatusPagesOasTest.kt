/*
 * Builds a Ktor server module, both on disk and as PSI. The module installs StatusPages with three
 * exception handlers and routes three GET paths, which throw or call error(). The tests then read
 * endpoints and OpenAPI specifications from the plugin's HTTP server endpoints provider. The
 * expected responses show how a route's thrown exception is matched to a handler:
 * NotFoundException by its own type, and ConflictException through its supertype HttpException,
 * whose handler responds with cause.status. That status is found in ConflictException's superclass
 * call argument, Conflict. error() throws IllegalStateException, which gets the 400 handler.
 */
package io.ktor.ide.oas

import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.ModuleEndpointsFilter
import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import host.modules
import host.openProject
import io.ktor.ide.KtorHttpServerEndpointsProvider
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.dot
import io.ktor.ide.function
import io.ktor.ide.getFullPresentation
import io.ktor.ide.identifier
import io.ktor.ide.ktFile
import io.ktor.ide.lambda
import io.ktor.ide.lambdaWithParameters
import io.ktor.ide.leaf
import io.ktor.ide.parameter
import io.ktor.ide.ref
import io.ktor.ide.str
import io.ktor.ide.throwOf
import io.ktor.ide.type
import io.ktor.ide.typeRef
import io.ktor.ide.withTypeArgument
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtSuperTypeCallEntry
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull

class KtorStatusPagesOasTest {
    @TempDir
    lateinit var dir: File

    private val route = type("io.ktor.server.routing.Route")
    private val application = type("io.ktor.server.application.Application")
    private val config = type("io.ktor.server.plugins.statuspages.StatusPagesConfig")
    private val statusCode = type("io.ktor.http.HttpStatusCode")
    private val exception = type("java.lang.Exception")
    /**
     * Giving HttpException Exception as its supertype lets a handler for it also match subclasses
     * such as ConflictException.
     */
    private val httpException = type("com.example.HttpException", exception)

    /**
     * expressionType marks the expression as an HttpStatusCode, which the provider needs to read a
     * handler's or constructor's status.
     */
    private fun status(name: String) = dot(ref("HttpStatusCode"), ref(name)).apply { expressionType = statusCode }

    private fun respond(status: KtExpression) = dot(ref("call"), call("respond", status))

    /** `exception<T> { call, cause -> statements }`. */
    private fun handler(name: String, type: PsiType, vararg statements: PsiElement) =
        call("exception", lambda = lambdaWithParameters(listOf("call", "cause"), *statements), receiver = config).withTypeArgument(name, type)

    /**
     * The route lambda has Route as its receiver, as in Ktor's routing DSL.
     */
    private fun get(path: String, vararg body: PsiElement) = call("get", str(path), lambda = lambda(*body, receiver = route), receiver = route)

    /**
     * An application installing StatusPages (NotFoundException: 404, then a log line; IllegalStateException: 400; HttpException: the
     * status it carries) whose routes throw NotFoundException, call error() and throw ConflictException, an
     * HttpException of status Conflict.
     */
    private fun application(): Project {
        // The build file must exist before openProject, so that the module is imported with a Ktor
        // server dependency.
        File(dir, "app").apply { mkdirs() }.resolve("build.gradle.kts").writeText("implementation(\"io.ktor:ktor-server-core:2.3.0\")")
        val project = openProject(dir)
        val error = function("error", parameter("message", "Any"))
        // error is declared in package kotlin, so the route's call resolves to a function with the
        // standard library's name and package.
        ktFile(project, dir, "lib/Standard.kt", "kotlin", listOf(), error)
        // The superclass call passes HttpStatusCode.Conflict; this is the value the HttpException
        // handler's cause.status resolves to for ConflictException.
        val conflict = KtClass(leaf("class "), identifier("ConflictException"), leaf(" : "), KtSuperTypeCallEntry(call("HttpException", status("Conflict"))))
        ktFile(project, dir, "app/src/Errors.kt", "com.example", listOf(), conflict)
        // The ApplicationPlugin type is what marks this install argument as a plugin.
        val plugin = ref("StatusPages").apply { expressionType = type("io.ktor.server.application.ApplicationPlugin") }
        val statusPages = lambda(
            handler("NotFoundException", type("io.ktor.server.plugins.NotFoundException", exception), respond(status("NotFound")), call("println", str("x"))),
            handler("IllegalStateException", type("java.lang.IllegalStateException", exception), respond(status("BadRequest"))),
            handler("HttpException", httpException, respond(dot(ref("cause"), ref("status")).apply { expressionType = statusCode })),
            receiver = config,
        )
        val routes = lambda(
            get("/missing", throwOf(call("NotFoundException").apply { expressionType = type("io.ktor.server.plugins.NotFoundException", exception) })),
            get("/error", call("error", str("x"), target = error)),
            get("/conflict", throwOf(call("ConflictException", target = conflict).apply { expressionType = type("com.example.ConflictException", httpException) })),
            receiver = type("io.ktor.server.routing.Routing", route),
        )
        val module = function(
            "module", receiver = typeRef("Application", application),
            body = block(call("install", plugin, lambda = statusPages, receiver = application), call("routing", lambda = routes, receiver = application)),
        )
        ktFile(project, dir, "app/src/Application.kt", "com.example", listOf("io.ktor.server.application.*"), module)
        return project
    }

    private val http get() = EndpointsProvider.EP_NAME.extensionList.filterIsInstance<KtorHttpServerEndpointsProvider>().single()

    /**
     * Each endpoint is paired with its group, because getOpenApiSpecification and getUrlTargetInfo
     * both take the pair.
     */
    private fun endpoints(project: Project) = http.getEndpointGroups(project, ModuleEndpointsFilter(project.modules().single()))
        .flatMap { group -> http.getEndpoints(group).map { group to it } }

    @Test
    fun `a thrown exception gets the response of its StatusPages handler, by type, supertype or error()`() {
        val responses = endpoints(application()).associate { (group, endpoint) ->
            endpoint.ktorUrlMapping.urlPath.getFullPresentation() to
                http.getOpenApiSpecification(group, endpoint)!!.paths.single().operations.single().responses.map { "${it.code} ${it.description}" }
        }
        // /error gets 400 only by linking error() to IllegalStateException's handler; /conflict
        // gets 409 only through the supertype match and the constructor's status.
        assertEquals(mapOf("/conflict" to listOf("409 Conflict"), "/error" to listOf("400 Bad Request"), "/missing" to listOf("404 Not Found")), responses)
    }

    @Test
    fun `the OpenAPI description of a Ktor URL target is its operation`() {
        val provider = OasSpecificationProvider.EP_NAME.extensionList.single()
        val (group, endpoint) = endpoints(application()).first { it.second.ktorUrlMapping.urlPath.getFullPresentation() == "/missing" }
        val target = http.getUrlTargetInfo(group, endpoint).single()
        val operation = provider.getOasSpecification(target)!!.paths.single().operations.single()
        assertEquals("GET 404", "${operation.method} ${operation.responses.single().code}")
        // A UrlTargetInfo that delegates everything to the Ktor target but has another class gets
        // no specification.
        assertNull(provider.getOasSpecification(object : UrlTargetInfo by target {}))
    }
}
