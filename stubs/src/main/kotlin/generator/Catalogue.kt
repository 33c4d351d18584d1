// The local generator server's own small catalogue: versions, engines, build systems, configurations, plugins.
package generator

class Option(val id: String, val title: String)

class Engine(val id: String, val title: String, val artifact: String, val factory: String) {
    val packageName get() = "io.ktor.server.${factory.lowercase()}"
}

class Plugin(
    val id: String,
    val name: String,
    val group: String,
    val description: String,
    val imports: List<String>,
    val installBlock: String,
    /** `group:artifact:version` coordinates; the version may be `$ktor_version`. */
    val dependencies: List<String>,
    val usage: String,
    val options: String,
    /** What the plugin is installed into: `server` or `client`. */
    val target: String = "server",
    /** The ids of the catalogue's plugins that this one needs installed too. */
    val requires: List<String> = listOf(),
    /** The repositories, id to URL, that its dependencies come from besides Maven Central. */
    val repositories: Map<String, String> = mapOf(),
)

object Catalogue {
    const val KTOR_VERSION_PLACEHOLDER = "\$ktor_version"
    /**
     * The whole version list is three fixed releases and one pre-release, while the real Ktor
     * generator serves the current releases and updates them.
     */
    val ktorVersions = listOf("2.3.12", "3.0.3", "3.1.2")
    /** A pre-release newer than the releases: offered, never the default. */
    const val KTOR_PRE_RELEASE = "3.2.0-beta-1"
    const val KOTLIN_VERSION = "2.1.10"
    val buildSystems = listOf(Option("GRADLE_KTS", "Gradle Kotlin"), Option("GRADLE", "Gradle Groovy"), Option("MAVEN", "Maven"))
    /**
     * Only Netty, CIO and Jetty are offered here; the real generator also offers Tomcat.
     */
    val engines = listOf(
        Engine("NETTY", "Netty", "ktor-server-netty", "Netty"),
        Engine("CIO", "CIO", "ktor-server-cio", "CIO"),
        Engine("JETTY", "Jetty", "ktor-server-jetty", "Jetty"),
    )
    val configurations = listOf(Option("CODE", "Code"), Option("HOCON", "HOCON file"), Option("YAML", "YAML file"))

    private fun ktor(artifact: String) = "io.ktor:$artifact:$KTOR_VERSION_PLACEHOLDER"

    /**
     * This is a fixed list of eight server plugins with short install blocks, where the real
     * generator draws on a far larger plugin registry whose entries differ by Ktor version.
     */
    val plugins = listOf(
        Plugin(
            "default-headers", "Default Headers", "HTTP", "Adds default headers to every response",
            listOf("io.ktor.server.plugins.defaultheaders.*"),
            "install(DefaultHeaders) {\n    header(\"X-Engine\", \"Ktor\")\n}",
            listOf(ktor("ktor-server-default-headers")),
            "Call `header(name, value)` inside the install block.", "`header`: a header added to each response."
        ),
        Plugin(
            "call-logging", "Call Logging", "Monitoring", "Logs client requests",
            listOf("io.ktor.server.plugins.calllogging.*", "org.slf4j.event.*"),
            "install(CallLogging) {\n    level = Level.INFO\n}",
            listOf(ktor("ktor-server-call-logging"), "ch.qos.logback:logback-classic:1.4.14"),
            "Each call is logged at the chosen level.", "`level`: the log level of call lines."
        ),
        Plugin(
            "compression", "Compression", "HTTP", "Compresses responses using gzip or deflate",
            listOf("io.ktor.server.plugins.compression.*"),
            "install(Compression) {\n    gzip()\n}",
            listOf(ktor("ktor-server-compression")),
            "Responses are compressed when the client accepts it.", "`gzip()`, `deflate()`: the encoders to use."
        ),
        Plugin(
            "status-pages", "Status Pages", "Routing", "Answers exceptions and status codes with pages",
            listOf("io.ktor.server.plugins.statuspages.*", "io.ktor.http.*", "io.ktor.server.response.*"),
            "install(StatusPages) {\n    exception<Throwable> { call, cause ->\n" +
                "        call.respondText(text = \"500: \$cause\", status = HttpStatusCode.InternalServerError)\n    }\n}",
            listOf(ktor("ktor-server-status-pages")),
            "Register handlers with `exception<T>` or `status(code)`.", "`exception`, `status`: the handlers."
        ),
        Plugin(
            "cors", "CORS", "Security", "Allows cross-origin requests",
            listOf("io.ktor.server.plugins.cors.routing.*", "io.ktor.http.*"),
            "install(CORS) {\n    allowHeader(HttpHeaders.ContentType)\n    anyHost()\n}",
            listOf(ktor("ktor-server-cors")),
            "Name the hosts, methods and headers to allow.", "`allowHost`, `anyHost`, `allowHeader`: what is allowed."
        ),
        Plugin(
            "auth", "Authentication", "Security", "Authenticates the callers of routes",
            listOf("io.ktor.server.auth.*"),
            "install(Authentication) {\n    basic {\n        validate { UserIdPrincipal(it.name) }\n    }\n}",
            listOf(ktor("ktor-server-auth")),
            "Name providers inside the install block and wrap routes in `authenticate`.", "`basic`, `form`: providers."
        ),
        Plugin(
            "auth-jwt", "Authentication JWT", "Security", "Authenticates callers by their JSON Web Token",
            listOf("io.ktor.server.auth.jwt.*"),
            "authentication {\n    jwt {\n        realm = \"ktor sample app\"\n    }\n}",
            listOf(ktor("ktor-server-auth-jwt")),
            "Configure the verifier and validate the credential.", "`realm`, `verifier`, `validate`: the JWT checks.",
            requires = listOf("auth")
        ),
        Plugin(
            "openapi-gen", "OpenAPI Generator", "API", "Describes typed routes in an OpenAPI document",
            listOf("com.papsign.ktor.openapigen.*"),
            "install(OpenAPIGen) {\n    info {\n        title = \"API\"\n    }\n}",
            listOf("com.github.papsign:Ktor-OpenAPI-Generator:0.6.1"),
            "Declare routes through `apiRouting`.", "`info`: the document's title and version.",
            repositories = mapOf("jitpack" to "https://jitpack.io")
        ),
    )

    /** Plugins of the HTTP client, offered only among the descriptors. */
    val clientPlugins = listOf(
        Plugin(
            "client-logging", "Logging", "Client", "Logs the client's requests and responses",
            listOf("io.ktor.client.plugins.logging.*"), "install(Logging) {\n    level = LogLevel.INFO\n}",
            listOf(ktor("ktor-client-logging")), "Set the level inside the install block.", "`level`: what is logged.", "client"
        ),
        Plugin(
            "client-auth", "Authentication", "Client", "Sends credentials with the client's requests",
            listOf("io.ktor.client.plugins.auth.*"), "install(Auth) {\n    basic { }\n}",
            listOf(ktor("ktor-client-auth")), "Configure a provider inside the install block.", "`basic`, `bearer`: providers.", "client"
        ),
    )
}
