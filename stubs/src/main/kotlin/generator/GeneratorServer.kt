// The local replacement of the project generator service: serves its catalogue and builds project zips.
package generator

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetSocketAddress

/** Usage: GeneratorServer <port> */
fun main(args: Array<String>) {
    val server = startGeneratorServer(args.getOrNull(0)?.toInt() ?: error("Usage: GeneratorServer <port>"))
    println("Generator server listening on http://localhost:${server.address.port}")
}

/** A request the catalogue cannot answer: its HTTP status and message. */
class Refusal(val status: Int, message: String) : Exception(message)

/** Starts the server on [port] (0: a free port) and returns it. */
fun startGeneratorServer(port: Int): HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
    createContext("/") { exchange -> exchange.use { answer(it) } }
    start()
}

private fun answer(exchange: HttpExchange) {
    // The client may join its base and path with a double slash: the path is read as sent.
    val path = exchange.requestURI.toString().substringBefore('?').replace(Regex("/+"), "/").trim('/').split('/')
    val (type, body) = try {
        when {
            exchange.requestMethod == "POST" && path == listOf("project", "generate") ->
                "application/zip" to ProjectZip.build(exchange.requestBody.readBytes().decodeToString())
            exchange.requestMethod != "GET" -> throw Refusal(405, "Method ${exchange.requestMethod} not allowed")
            else -> "application/json" to get(path).toString().encodeToByteArray()
        }
    } catch (e: Refusal) {
        exchange.sendResponseHeaders(e.status, 0)
        exchange.responseBody.write(e.message!!.encodeToByteArray())
        return
    }
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(200, body.size.toLong())
    exchange.responseBody.write(body)
}

private fun get(path: List<String>): JsonElement = when {
    path == listOf("project", "settings") -> settings()
    // Every known version gives the same plugins here, and the version is only checked and then
    // copied into each entry, unlike the real generator, whose plugin list depends on the Ktor
    // version.
    path.size == 2 && path[0] == "features" -> JsonArray(Catalogue.plugins.map { feature(it, ktorVersion(path[1])) })
    path.size == 4 && path[0] == "feature" && path[3] == "documentation" -> plugin(path[1]).let {
        buildJsonObject { put("description", it.description); put("usage", it.usage); put("options", it.options) }
    }
    // As with features, the descriptors do not change with the version.
    path.size == 2 && path[0] == "descriptors" -> JsonArray((Catalogue.plugins + Catalogue.clientPlugins).map { descriptor(it, ktorVersion(path[1])) })
    path == listOf("migrations") -> migration()
    else -> throw Refusal(404, "No such path: /${path.joinToString("/")}")
}

fun ktorVersion(version: String) = version.takeIf { it in Catalogue.ktorVersions || it == Catalogue.KTOR_PRE_RELEASE } ?: throw Refusal(404, "Unknown Ktor version $version")

fun plugin(id: String) = Catalogue.plugins.firstOrNull { it.id == id } ?: throw Refusal(404, "Unknown plugin $id")

private fun options(options: List<Pair<String, String>>, defaultId: String) = buildJsonObject {
    put("default_id", defaultId)
    putJsonArray("options") { options.forEach { (id, title) -> add(buildJsonObject { put("id", id); put("title", title) }) } }
}

private fun settings() = buildJsonObject {
    putJsonObject("project_name") { put("default", "ktor-sample") }
    putJsonObject("company_website") { put("default", "example.com") }
    put("build_system", options(Catalogue.buildSystems.map { it.id to it.title }, Catalogue.buildSystems.first().id))
    put("ktor_version", options((Catalogue.ktorVersions + Catalogue.KTOR_PRE_RELEASE).map { it to it }, Catalogue.ktorVersions.last()))
    put("engine", options(Catalogue.engines.map { it.id to it.title }, Catalogue.engines.first().id))
    put("configuration_option", options(Catalogue.configurations.map { it.id to it.title }, Catalogue.configurations.first().id))
}

private const val GITHUB = "https://github.com/ktorio/ktor"

private fun feature(plugin: Plugin, ktorVersion: String) = buildJsonObject {
    put("xmlId", plugin.id)
    put("name", plugin.name)
    put("group", plugin.group)
    put("description", plugin.description)
    put("github", GITHUB)
    put("vendor", "Ktor")
    put("vendorUrl", "https://ktor.io")
    put("version", ktorVersion)
    put("requiredFeatures", JsonArray(plugin.requires.map(::JsonPrimitive)))
}

private fun descriptor(plugin: Plugin, ktorVersion: String) = buildJsonObject {
    put("id", plugin.id)
    put("name", plugin.name)
    put("version", ktorVersion)
    put("ktor_version", ktorVersion)
    put("short_description", plugin.description)
    put("github", GITHUB)
    putJsonObject("vendor") { put("name", "Ktor"); put("url", "https://ktor.io") }
    put("group", plugin.group)
    put("target", plugin.target)
    put("required_feature_ids", JsonArray(plugin.requires.map(::JsonPrimitive)))
    putJsonObject("maven_install") {
        putJsonArray("repositories") { plugin.repositories.forEach { (id, url) -> add(buildJsonObject { put("id", id); put("url", url) }) } }
    }
    putJsonObject("install_recipe") {
        put("imports", JsonArray(plugin.imports.map(::JsonPrimitive)))
        put("install_block", plugin.installBlock)
    }
    put("dependencies", buildJsonArray {
        plugin.dependencies.map { it.split(':') }.forEach { (group, artifact, version) ->
            add(buildJsonObject { put("group", group); put("artifact", artifact); put("version", version) })
        }
    })
}

/** The one migration: to the newest Ktor version, every catalogue artifact (and its JVM variant, as Maven names it) kept, the 1.x packages moved. */
private fun migration(): JsonObject {
    val artifacts = (Catalogue.engines.map { "io.ktor:${it.artifact}" } + "io.ktor:ktor-server-core" +
        Catalogue.plugins.flatMap { it.dependencies }.filter { it.startsWith("io.ktor:") }.map { it.substringBeforeLast(':') })
    return buildJsonObject {
        put("ktorVersion", Catalogue.ktorVersions.last())
        putJsonObject("dependencyMap") { artifacts.forEach { put(it, it); put("$it-jvm", "$it-jvm") } }
        putJsonObject("importMap") {
            listOf("application", "routing", "response", "request").forEach { put("io.ktor.$it", "io.ktor.server.$it") }
        }
    }
}
