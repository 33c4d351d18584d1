// The local generator server's project builder: a zip of build files and sources from the posted settings.
// A Maven build names the Ktor artifacts' JVM variants and its main class in `main.class`.
package generator

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ProjectZip {
    /** Builds the project zip from a body `{settings, features, addDefaultRoutes, configurationOption}`. */
    fun build(body: String): ByteArray {
        val root = try {
            Json.parseToJsonElement(body).jsonObject
        } catch (e: IllegalArgumentException) {
            throw Refusal(400, "Not a JSON object: ${e.message}")
        }
        fun text(json: JsonObject, key: String) = (json[key] as? JsonPrimitive)?.content ?: throw Refusal(400, "Missing $key")
        val settings = root["settings"]?.jsonObject ?: throw Refusal(400, "Missing settings")
        val name = text(settings, "project_name")
        val ktorVersion = ktorVersion(text(settings, "ktor_version"))
        val kotlinVersion = text(settings, "kotlin_version").takeIf { it.first().isDigit() } ?: Catalogue.KOTLIN_VERSION
        val engine = text(settings, "engine").let { id -> Catalogue.engines.firstOrNull { it.id == id } ?: throw Refusal(400, "Unknown engine $id") }
        val buildSystem = text(settings, "build_system").also { id ->
            if (Catalogue.buildSystems.none { it.id == id }) throw Refusal(400, "Unknown build system $id")
        }
        val configuration = text(root, "configurationOption").also { id ->
            if (Catalogue.configurations.none { it.id == id }) throw Refusal(400, "Unknown configuration option $id")
        }
        val plugins = root["features"]?.jsonArray.orEmpty().map { plugin(it.jsonPrimitive.content) }
            .flatMap { it.requires.map(::plugin) + it }.distinct()
        val repositories = plugins.flatMap { it.repositories.entries }.distinct()
        val routes = root["addDefaultRoutes"]?.jsonPrimitive?.boolean ?: false
        val group = text(settings, "company_website").substringAfter("://").substringBefore('/')
            .split('.').filter { it.isNotEmpty() }.reversed().joinToString(".") { it.lowercase().replace(Regex("\\W"), "_") }
        val dependencies = (listOf("io.ktor:ktor-server-core:${Catalogue.KTOR_VERSION_PLACEHOLDER}", "io.ktor:${engine.artifact}:${Catalogue.KTOR_VERSION_PLACEHOLDER}") +
            (if (configuration == "YAML") listOf("io.ktor:ktor-server-config-yaml:${Catalogue.KTOR_VERSION_PLACEHOLDER}") else emptyList()) +
            plugins.flatMap { it.dependencies }).distinct().map { it.replace(Catalogue.KTOR_VERSION_PLACEHOLDER, ktorVersion) }

        // The zip holds only the build files, Application.kt and the HOCON or YAML configuration.
        // It has no Gradle wrapper, test sources or logging configuration, which projects from the
        // real generator include.
        val files = linkedMapOf<String, String>()
        val mainClass = "$group.ApplicationKt"
        when (buildSystem) {
            "GRADLE_KTS" -> {
                files["settings.gradle.kts"] = "rootProject.name = \"$name\"\n"
                files["build.gradle.kts"] = """
                    |plugins {
                    |    kotlin("jvm") version "$kotlinVersion"
                    |    application
                    |}
                    |
                    |group = "$group"
                    |version = "0.0.1"
                    |
                    |application {
                    |    mainClass.set("$mainClass")
                    |}
                    |
                    |repositories {
                    |    mavenCentral()
                    |${repositories.joinToString("") { "    maven(\"${it.value}\")\n" }}}
                    |
                    |dependencies {
                    |${dependencies.joinToString("\n") { "    implementation(\"$it\")" }}
                    |}
                    |""".trimMargin()
            }
            "GRADLE" -> {
                files["settings.gradle"] = "rootProject.name = '$name'\n"
                files["build.gradle"] = """
                    |plugins {
                    |    id 'org.jetbrains.kotlin.jvm' version '$kotlinVersion'
                    |    id 'application'
                    |}
                    |
                    |group = '$group'
                    |version = '0.0.1'
                    |
                    |application {
                    |    mainClass = '$mainClass'
                    |}
                    |
                    |repositories {
                    |    mavenCentral()
                    |${repositories.joinToString("") { "    maven { url '${it.value}' }\n" }}}
                    |
                    |dependencies {
                    |${dependencies.joinToString("\n") { "    implementation '$it'" }}
                    |}
                    |""".trimMargin()
            }
            else -> files["pom.xml"] = """
                |<?xml version="1.0" encoding="UTF-8"?>
                |<project xmlns="http://maven.apache.org/POM/4.0.0">
                |    <modelVersion>4.0.0</modelVersion>
                |    <groupId>$group</groupId>
                |    <artifactId>$name</artifactId>
                |    <version>0.0.1</version>
                |    <properties><main.class>$mainClass</main.class></properties>
                |    <repositories>${repositories.joinToString("") { "<repository><id>${it.key}</id><url>${it.value}</url></repository>" }}</repositories>
                |    <dependencies>
                |${pomDependencies(dependencies.map { it.replace(Regex("^(io\\.ktor:[^:]+)"), "$1-jvm") } + "org.jetbrains.kotlin:kotlin-stdlib:$kotlinVersion")}
                |    </dependencies>
                |    <build>
                |        <sourceDirectory>src/main/kotlin</sourceDirectory>
                |        <plugins>
                |            <plugin>
                |                <groupId>org.jetbrains.kotlin</groupId>
                |                <artifactId>kotlin-maven-plugin</artifactId>
                |                <version>$kotlinVersion</version>
                |                <executions><execution><goals><goal>compile</goal></goals></execution></executions>
                |            </plugin>
                |        </plugins>
                |    </build>
                |</project>
                |""".trimMargin()
        }

        val imports = (listOf("io.ktor.server.application.*", "io.ktor.server.engine.*", "${engine.packageName}.*") +
            plugins.flatMap { it.imports } +
            (if (routes) listOf("io.ktor.server.response.*", "io.ktor.server.routing.*") else emptyList())).distinct()
        val main = if (configuration == "CODE") {
            "fun main() {\n    embeddedServer(${engine.factory}, port = 8080, module = Application::module).start(wait = true)\n}"
        } else {
            "fun main(args: Array<String>) {\n    EngineMain.main(args)\n}"
        }
        val module = plugins.map { it.installBlock } +
            (if (routes) listOf("routing {\n    get(\"/\") {\n        call.respondText(\"Hello World!\")\n    }\n}") else emptyList())
        files["src/main/kotlin/${group.replace('.', '/')}/Application.kt"] = "package $group\n\n" +
            imports.joinToString("") { "import $it\n" } + "\n$main\n\nfun Application.module() {\n" +
            module.joinToString("\n") { it.prependIndent("    ") } + "\n}\n"
        when (configuration) {
            "HOCON" -> files["src/main/resources/application.conf"] =
                "ktor {\n    deployment {\n        port = 8080\n    }\n    application {\n        modules = [ $mainClass.module ]\n    }\n}\n"
            "YAML" -> files["src/main/resources/application.yaml"] =
                "ktor:\n    deployment:\n        port: 8080\n    application:\n        modules:\n            - $mainClass.module\n"
        }

        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            files.forEach { (path, content) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(content.encodeToByteArray())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    private fun pomDependencies(coordinates: List<String>) = coordinates.map { it.split(':') }.joinToString("\n") { (group, artifact, version) ->
        "        <dependency>\n            <groupId>$group</groupId>\n            <artifactId>$artifact</artifactId>\n" +
            "            <version>$version</version>\n        </dependency>"
    }
}
