/*
 * Checks the Kotlin text that the single registered HTTP client generator writes for a list of
 * requests. That text holds the imports, one shared client declaration with its installed plugins,
 * and one suspend function per request. Each test builds requests through the request helper and
 * passes them all to generate in one call, then inspects the returned text by substring. The last
 * test instead drives KtorClientBuilder and KtorMethodBuilder directly, to see what is written
 * when boilerplate is turned off.
 */
package io.ktor.ide.client.generator

import com.intellij.microservices.client.generator.HttpClientGenerator
import com.intellij.microservices.client.generator.HttpClientRequest
import com.intellij.microservices.client.generator.HttpClientRequest.Authentication
import com.intellij.microservices.client.generator.HttpClientRequest.ParameterPlace.COOKIE
import com.intellij.microservices.client.generator.HttpClientRequest.ParameterPlace.HEADER
import com.intellij.microservices.client.generator.HttpClientRequest.ParameterPlace.PATH
import com.intellij.microservices.client.generator.HttpClientRequest.ParameterPlace.QUERY
import com.intellij.microservices.client.generator.utils.KotlinClientParameter
import com.intellij.openapi.project.Project
import io.ktor.ide.client.generator.section.KtorMethodBuilder
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.junit.jupiter.api.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KtorHttpClientGeneratorTest {
    private val project = Project("client")
    /**
     * single() fails if no generator, or more than one, is registered under the extension point,
     * so every test exercises exactly one implementation.
     */
    private val generator = HttpClientGenerator.EP_NAME.extensionList.single()

    /**
     * All requests go through one generate call, so their names, imports and client installs are
     * shared; only the produced text is kept.
     */
    private fun generate(vararg requests: HttpClientRequest) = generator.generate(project, requests.toList()).text

    private fun request(
        name: String = "call",
        path: String = "/",
        method: String = "GET",
        parameters: Map<HttpClientRequest.ParameterPlace, List<KotlinClientParameter>> = emptyMap(),
        body: KotlinClientParameter? = null,
        mediaType: String? = null,
        authentication: Authentication? = null,
    ) = HttpClientRequest(method, name, "http://localhost:8080", path, parameters, body, mediaType, authentication)

    /**
     * Used as the header parameter of createUser, where it must switch on Basic auth and leave no
     * trace as a function parameter or header line.
     */
    private val authorization = KotlinClientParameter("authorization", "String", "Authorization")

    @Test
    fun `the registered generator writes the client and one function per request`() {
        val text = generate(
            request(
                "getUser", "/users/{id}", parameters = mapOf(
                    PATH to listOf(KotlinClientParameter("id", "Int")),
                    QUERY to listOf(KotlinClientParameter("limit", "Int")),
                    HEADER to listOf(KotlinClientParameter("trace", "String", "X-Trace")),
                    COOKIE to listOf(KotlinClientParameter("session", "String")),
                )
            ),
            request(
                "createUser", "/users", "POST", mapOf(HEADER to listOf(authorization)),
                KotlinClientParameter("user", "User"), "application/json",
            ),
        )
        val imports = text.lines().filter { it.startsWith("import ") }
        // Comparing the list with its distinct copy proves no import line is written twice,
        // although both requests need the core client imports.
        assertEquals(imports.distinct(), imports)
        // The sorted comparison checks the exact set: the four core packages, plus the auth pair,
        // the cookies package and the JSON content negotiation pair, each switched on by something
        // in the two requests.
        assertEquals(
            listOf("io.ktor.client.*", "io.ktor.client.request.*", "io.ktor.client.statement.*", "io.ktor.http.*",
                "io.ktor.client.plugins.auth.*", "io.ktor.client.plugins.auth.providers.*", "io.ktor.client.plugins.cookies.*",
                "io.ktor.client.plugins.contentnegotiation.*", "io.ktor.serialization.kotlinx.json.*").sorted(),
            imports.map { it.removePrefix("import ") }.sorted(),
        )
        // The client block is cut out as the text between the client's opening brace and the first
        // suspend fun, so the install checks cannot match inside a function body.
        val client = text.substringAfter("val client: HttpClient = HttpClient(){").substringBefore("suspend fun")
        assertContains(client, "install(Auth){ basic {")
        assertContains(client, "install(HttpCookies)")
        assertContains(client, "install(ContentNegotiation){ json() }")

        // The signature lists the path, query, header and cookie parameters in that order, each
        // followed by a comma, the last one included.
        val getUser = text.substringAfter("suspend fun getUser(id: Int,limit: Int,trace: String,session: String,) {")
            .substringBefore("suspend fun")
        // Each place lands in its own spot: the path value is interpolated into the URL, the query
        // goes into url parameters, the header is appended under its wire name X-Trace, and the
        // cookie under its Kotlin name.
        listOf(
            "client.get(\"http://localhost:8080/users/\$id\")", "url {\nparameters.append(\"limit\", limit)\n}",
            "headers {\nappend(\"X-Trace\", trace)\n}", "cookie(\"session\", session)", "println(response.status)",
        ).forEach { assertContains(getUser, it) }
        // The Authorization header is neither a parameter nor a header line: it only installs Basic auth.
        val createUser = text.substringAfter("suspend fun createUser(user: User,) {")
        // createUser takes only its body parameter, which is sent with setBody after the JSON
        // content type is set.
        listOf("client.post(\"http://localhost:8080/users\")", "contentType(ContentType.Application.Json)", "setBody(user)")
            .forEach { assertContains(createUser, it) }
        // The check runs over the whole text, so Authorization must not appear even inside the
        // auth install.
        assertFalse("headers" in createUser || "Authorization" in text)
    }

    @Test
    fun `repeated request names are numbered`() {
        // The regex captures each function name in the order of the requests.
        val names = Regex("suspend fun (\\w+)\\(").findAll(generate(request(), request(), request("other"), request()))
        // A first use keeps the bare name and later uses are numbered per name: the fourth request
        // becomes call2 because other did not advance the count for call.
        assertEquals(listOf("call", "call1", "other", "call2"), names.map { it.groupValues[1] }.toList())
    }

    @Test
    fun `path placeholders become the parameters' names, stray braces and the leading slash go`() {
        // The path parameter has Kotlin name id and wire name userId, so {userId} becomes $id,
        // while {other}, which no parameter claims, only loses its braces.
        val text = generate(request(path = "/a/{userId}/{other}/b", parameters = mapOf(PATH to listOf(KotlinClientParameter("id", "Int", "userId")))))
        assertContains(text, "suspend fun call(id: Int,)")
        // The expected URL has a single slash between host and path, although the path given
        // starts with one.
        assertContains(text, "client.get(\"http://localhost:8080/a/\$id/other/b\")")
    }

    @Test
    fun `media types choose the content type and the serialization install`() {
        // Each media type maps to the expected contentType argument and the serializer inside
        // ContentNegotiation; gson shares the JSON content type but not the serializer.
        val cases = mapOf(
            "application/json" to ("ContentType.Application.Json" to "json()"),
            "application/gson" to ("ContentType.Application.Json" to "gson()"),
            "application/xml" to ("ContentType.Application.Xml" to "xml()"),
            "text/plain" to ("ContentType.Any" to null),
        )
        for ((mediaType, expected) in cases) {
            val text = generate(request(body = KotlinClientParameter("data", "Data"), mediaType = mediaType))
            assertContains(text, "contentType(${expected.first})")
            // With no serializer the client must have no install block at all, since this request
            // has no auth, cookies or headers either.
            if (expected.second == null) assertFalse("install(" in text, mediaType)
            else assertContains(text, "install(ContentNegotiation){ ${expected.second} }")
        }
    }

    @Test
    fun `declared authentication schemes install their provider`() {
        // Each scheme installs Auth with the matching provider block.
        assertContains(generate(request(authentication = Authentication.DIGEST)), "install(Auth){ digest {")
        assertContains(generate(request(authentication = Authentication.BEARER)), "install(Auth){ bearer {")
    }

    @Test
    fun `a client without installs is bare, and without boilerplate only the functions are written`() {
        // With nothing to install, the client is a bare constructor call ending the line, with no
        // brace block.
        assertContains(generate(request()), "val client: HttpClient = HttpClient()\n")
        // Builds a client holding one parameterless function named ping, bypassing the generator
        // and its requests.
        val builder = KtorClientBuilder().apply { addRequestBuilder(KtorMethodBuilder(name = "ping")) }
        val text = builder.build(KtPsiFactory(project), withBoilerplate = false).text
        // With boilerplate off, the text starts right at the function: no imports and no client
        // declaration.
        assertTrue(text.startsWith("suspend fun ping() {"), text)
        assertFalse("import" in text || "val client" in text)
    }
}
