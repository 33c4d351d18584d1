/*
 * Runs the Ktor endpoint support over hand-built Kotlin trees. Each test writes a build script and
 * source files into a temporary directory, opens it as a project, and reads the routes back
 * through the Endpoints providers, the URL resolver and the OpenAPI descriptions. The helpers nest
 * route calls inside `fun Application.module() { routing { ... } }`, so paths are joined from the
 * nested route blocks. Results are turned into strings so that one assertEquals checks a whole
 * list, its order included.
 */
package io.ktor.ide

import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.ModuleEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.oas.OasHttpMethod
import com.intellij.microservices.oas.OasNumberValue
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import host.modules
import host.openProject
import org.jetbrains.kotlin.psi.KtConstantExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.stubs.elements.KtStubElementTypes
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class KtorRoutesTest {
    @TempDir
    lateinit var dir: File

    private val route = type("io.ktor.server.routing.Route")
    /**
     * Routing lists Route as its supertype, so the receiver of the routing lambda is a Route too.
     */
    private val routingType = type("io.ktor.server.routing.Routing", route)
    private val application = type("io.ktor.server.application.Application")

    /**
     * Each coordinate becomes one implementation line in app/build.gradle.kts. Called with none,
     * the script is empty and the module has no Ktor library, which the unavailable-provider test
     * relies on.
     */
    private fun project(vararg libraries: String): Project {
        File(dir, "app").apply { mkdirs() }.resolve("build.gradle.kts")
            .writeText(libraries.joinToString("\n") { "implementation(\"$it\")" })
        return openProject(dir)
    }

    /** `name(arguments) { body }` on a route. */
    private fun r(name: String, vararg arguments: KtExpression, body: List<PsiElement> = emptyList(), target: PsiElement? = null) =
        call(name, *arguments, lambda = lambda(*body.toTypedArray(), receiver = route), receiver = route, target = target)

    /**
     * Gives `fun Route.name() { statements }`; routes inside it take their path prefix from where
     * the extension is called, as the Routes.kt row shows.
     */
    private fun routeExtension(name: String, vararg statements: PsiElement) =
        function(name, receiver = typeRef("Route", route), body = block(*statements))

    /** Application.kt: `fun Application.module() { routing { routes } }`, and more declarations. */
    private fun app(project: Project, vararg routes: PsiElement, declarations: List<KtNamedFunction> = emptyList(), path: String = "app/src/Application.kt") {
        // The routing call stands on an Application receiver and its lambda on Routing. The file
        // has package com.example and no imports, and the default path lets most tests do without
        // a second file.
        val routing = call("routing", lambda = lambda(*routes, receiver = routingType), receiver = application)
        val module = function("module", receiver = typeRef("Application", application), body = block(routing))
        ktFile(project, dir, path, "com.example", listOf(), module, *declarations.toTypedArray())
    }

    private fun usersProject(): Project {
        val project = project("io.ktor:ktor-server-core:3.0.0")
        // userRoutes lives in Routes.kt and is called inside route("/api") with its target set to
        // the extension. Its get("me") is therefore expected as /api/me, located in Routes.kt.
        val userRoutes = routeExtension("userRoutes", r("get", str("me")))
        ktFile(project, dir, "app/src/Routes.kt", "com.example", listOf(), userRoutes)
        app(project, r("route", str("/api"), body = listOf(r("get", str("users/{id}")), r("post", str("users")), call("userRoutes", receiver = route, target = userRoutes))),
            r("webSocket", str("/ws")))
        return project
    }

    /**
     * single fails unless exactly one registered provider is a P; the cast lets both providers
     * share the endpoints and rows helpers.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified P> provider() =
        EndpointsProvider.EP_NAME.extensionList.single { it is P } as EndpointsUrlTargetProvider<PsiFile, KtorOasUrlMapping>

    /**
     * Limits the groups to the project's only module and flattens them into (group, endpoint)
     * pairs, since the provider needs both back for each later call.
     */
    private fun EndpointsUrlTargetProvider<PsiFile, KtorOasUrlMapping>.endpoints(project: Project) =
        getEndpointGroups(project, ModuleEndpointsFilter(project.modules().single())).flatMap { group -> getEndpoints(group).map { group to it } }

    /** "METHOD /path File.kt" for each endpoint, the navigation element's call text after it. */
    private fun EndpointsUrlTargetProvider<PsiFile, KtorOasUrlMapping>.rows(project: Project) = endpoints(project).map { (group, endpoint) ->
        val presentation = getEndpointPresentation(group, endpoint) as HttpMethodPresentation
        "${presentation.httpMethods.single()} ${presentation.presentableText} ${presentation.locationString} " +
            getNavigationElement(group, endpoint)!!.text.substringBefore(" ")
    }

    @Test
    fun `the Endpoints view lists the module's HTTP and WebSocket routes`() {
        val project = usersProject()
        val http = provider<KtorHttpServerEndpointsProvider>()
        val webSocket = provider<KtorWebsocketEndpointsProvider>()
        assertEquals(EndpointsProvider.Status.HAS_ENDPOINTS, http.getStatus(project))
        // The rows follow the paths /api/me, /api/users, /api/users/{id}, not the declaration
        // order. The last column is the navigation text up to its first space, so `get("me") { }`
        // shows as get("me").
        assertEquals(
            listOf("GET /api/me Routes.kt get(\"me\")", "POST /api/users Application.kt post(\"users\")", "GET /api/users/{id} Application.kt get(\"users/{id}\")"),
            http.rows(project)
        )
        assertEquals(listOf("WEBSOCKET /ws Application.kt webSocket(\"/ws\")"), webSocket.rows(project))
        // HTTP targets must carry http and https, WebSocket targets ws and wss, and every target
        // only the exact authority localhost.
        for ((provider, schemes) in listOf(http to listOf("http", "https"), webSocket to listOf("ws", "wss"))) {
            val targets = provider.endpoints(project).flatMap { (group, endpoint) -> provider.getUrlTargetInfo(group, endpoint) }
            assertTrue(targets.all { it.authorities == listOf(Authority.Exact("localhost")) && it.schemes == schemes })
        }
    }

    @Test
    fun `the registered URL resolver resolves a URL to its route and method`() {
        val project = usersProject()
        val resolver = UrlResolverFactory.EP_NAME.extensionList.single().forProject(project)!!
        val variants = resolver.getVariants().map { "${it.methods.single()} ${it.path.getFullPresentation()}" }
        // containsAll leaves room for more variants. GET /me is the userRoutes route without the
        // /api prefix of its call site, listed besides /api/me.
        assertTrue(variants.containsAll(listOf("GET /api/users/{id}", "POST /api/users", "GET /api/me", "GET /me", "WEBSOCKET /ws")), "$variants")
        val path = UrlPath(listOf("api", "users", "42").map { UrlPath.PathSegment.Exact(it) })
        // api/users/42 matches the template /api/users/{id} for GET. With POST nothing resolves,
        // since the only POST route is /api/users.
        val resolved = resolver.resolve(UrlResolveRequest(null, null, path, "GET")).single()
        assertEquals("/api/users/{id}", resolved.path.getFullPresentation())
        assertTrue(resolver.resolve(UrlResolveRequest(null, null, path, "POST")).none())
    }

    @Test
    fun `content types apply to the routes under the install, handle and sse list as GET`() {
        val project = project("io.ktor:ktor-server-core:3.0.0")
        val configuration = type("io.ktor.serialization.Configuration")
        // The json() call in the install lambda resolves to this extension on Configuration,
        // declared in the io.ktor.serialization.kotlinx.json package.
        val json = function("json", receiver = typeRef("Configuration", configuration))
        ktFile(project, dir, "lib/Json.kt", "io.ktor.serialization.kotlinx.json", listOf(), json)
        val install = call(
            "install", ref("ContentNegotiation"), receiver = route,
            lambda = lambda(call("json", receiver = configuration, target = json), receiver = type("ContentNegotiationConfig", configuration))
        )
        // The install sits inside route("/json"), so only /json/a should get application/json.
        // handle under /h and sse at /events are expected to be listed as GET.
        app(project, r("route", str("/json"), body = listOf(install, r("get", str("a")))), r("get", str("/plain")),
            r("route", str("/h"), body = listOf(r("handle"))), r("sse", str("/events")))
        val http = provider<KtorHttpServerEndpointsProvider>()
        val rows = http.endpoints(project).map { (group, endpoint) ->
            "${endpoint.ktorUrlMapping.method} ${endpoint.ktorUrlMapping.urlPath.getFullPresentation()} " +
                http.getUrlTargetInfo(group, endpoint).single().getContentTypes()
        }
        assertEquals(listOf("GET /events []", "GET /h []", "GET /json/a [application/json]", "GET /plain []"), rows)
    }

    @Test
    fun `route helpers - a self-calling one ends, a lambda handed to one gets its prefix, a path from a val`() {
        val project = project("io.ktor:ktor-server-core:3.0.0")
        val self = call("tree", receiver = route)
        val tree = routeExtension("tree", r("get", str("x")), r("route", str("/t"), body = listOf(self)))
        // The self call is built before tree, which contains it, so its resolve target is set
        // afterwards. tree gives /x at the top and /t/x once through route("/t"), and the walk
        // stops there.
        self.calleeExpression!!.resolveTarget = tree
        val body = parameter("body", "Route.() -> Unit")
        // api runs its body parameter inside route("/api"), so the get("v") in the lambda handed
        // to it is expected at /api/v.
        val api = function("api", body, receiver = typeRef("Route", route), body = block(r("route", str("/api"), body = listOf(call("body", receiver = route, target = body)))))
        // route(base) takes its path from this val in Base.kt, giving /base/b.
        val base = property("base", str("/base"))
        ktFile(project, dir, "app/src/Base.kt", "com.example", listOf(), base)
        app(project, call("tree", receiver = route, target = tree), r("api", body = listOf(r("get", str("v"))), target = api),
            r("route", ref("base", base), body = listOf(r("get", str("b")))), declarations = listOf(tree, api))
        val rows = provider<KtorHttpServerEndpointsProvider>().endpoints(project).map { it.second.ktorUrlMapping.urlPath.getFullPresentation() }
        assertEquals(listOf("/api/v", "/base/b", "/t/x", "/x"), rows)
    }

    @Test
    fun `without the Ktor library the providers are unavailable and have no groups`() {
        // With an empty build script the route file still exists, yet the status is UNAVAILABLE
        // and no groups come back.
        val project = project()
        app(project, r("get", str("/a")))
        val http = provider<KtorHttpServerEndpointsProvider>()
        assertEquals(EndpointsProvider.Status.UNAVAILABLE, http.getStatus(project))
        assertTrue(http.endpoints(project).isEmpty())
    }

    @Test
    fun `route descriptions - optional and unread variables, read parameters, status codes, a number example, WebSocket handshake`() {
        val project = project("io.ktor:ktor-server-core:3.0.0")
        // A function rather than a val, so each index expression gets its own call.parameters
        // tree.
        fun parameters() = dot(ref("call"), ref("parameters")).apply { expressionType = type("io.ktor.http.Parameters") }
        val notFound = dot(ref("HttpStatusCode"), ref("NotFound")).apply { expressionType = type("io.ktor.http.HttpStatusCode") }
        // The literal 1_000L, typed as Long, should appear in the 200 response as the number
        // example 1000.
        val count = KtConstantExpression(KtStubElementTypes.INTEGER_CONSTANT, leaf("1_000L")).apply { expressionType = type("kotlin.Long") }
        // id is read and converted with toInt, so it becomes an INTEGER. sort is read but is no
        // path variable, so it is an optional query parameter. The two respond calls give 404 and
        // then 200, in call order.
        val handler = listOf(
            safeDot(index(parameters(), str("id")), call("toInt")), index(parameters(), str("sort")), dot(ref("call"), call("respond", notFound)),
            dot(ref("call"), call("respond", count)),
        )
        // The comment before get becomes the summary without its slashes. The optional {page?}
        // yields one endpoint with page and one without.
        app(project, comment("// Lists the items"), r("get", str("items/{id}/{slug}/{page?}"), body = handler), r("webSocket", str("/chat")))
        val http = provider<KtorHttpServerEndpointsProvider>()
        fun OasOperation.parameterRows() = parameters.map { "${it.name} ${it.inPlace} ${it.schema?.type} ${it.isRequired}" }
        val items = http.endpoints(project).associate { (group, endpoint) ->
            endpoint.ktorUrlMapping.urlPath.getFullPresentation() to http.getOpenApiSpecification(group, endpoint)!!.paths.single().operations.single()
        }
        val withPage = items.getValue("/items/{id}/{slug}/{page}")
        assertEquals("Lists the items", withPage.summary)
        // Parameters that are read come first, in read order, then the path variables that are
        // never read, slug and page, as strings.
        assertEquals(listOf("id PATH INTEGER true", "sort QUERY STRING false", "slug PATH STRING true", "page PATH STRING true"), withPage.parameterRows())
        assertEquals(listOf("404 Not Found", "200 OK"), withPage.responses.map { "${it.code} ${it.description}" })
        assertEquals(OasNumberValue(1000L), withPage.responses.last().content.values.single().example)
        // The endpoint without page has the same rows minus the last one.
        assertEquals(withPage.parameterRows().dropLast(1), items.getValue("/items/{id}/{slug}").parameterRows())

        val webSocket = provider<KtorWebsocketEndpointsProvider>()
        val chat = webSocket.endpoints(project).single().let { (group, endpoint) -> webSocket.getOpenApiSpecification(group, endpoint)!! }
        val handshake = chat.paths.single().operations.single()
        // A WebSocket route is described as its GET handshake, with the upgrade headers and a 101
        // response.
        assertEquals(OasHttpMethod.GET, handshake.method)
        assertEquals(listOf("Connection HEADER", "Upgrade HEADER", "Sec-WebSocket-Key HEADER"), handshake.parameters.map { "${it.name} ${it.inPlace}" })
        assertEquals(listOf("101 Switching Protocols"), handshake.responses.map { "${it.code} ${it.description}" })
    }
}
