/*
 * Holds six project settings and converts them to and from a Gson JSON object with snake_case
 * keys; toJson and parseProjectSettings use the same keys, so settings survive a round trip.
 */
package io.ktor.ide.initializr.json

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The settings a project is generated with, as ids of the template's options.
 */
data class ProjectSettings(
    val name: String,
    val website: String,
    val engine: String,
    val buildSystem: String,
    val ktorVersion: String,
    val kotlinVersion: String
) {
    /**
     * Gives buildSystem unchanged, with no mapping.
     */
    val buildSystemType: String get() = buildSystem

    fun toJson(): JsonElement = JsonObject().apply {
        addProperty("project_name", name)
        addProperty("company_website", website)
        addProperty("engine", engine)
        addProperty("build_system", buildSystem)
        addProperty("ktor_version", ktorVersion)
        addProperty("kotlin_version", kotlinVersion)
    }
}

/**
 * Each key is read with asString; a missing key makes the JsonObject lookup return null and the
 * call throws, and a root that is not an object throws at asJsonObject.
 */
fun parseProjectSettings(jsonRootElement : JsonElement) : ProjectSettings {
    val project_name = jsonRootElement.asJsonObject["project_name"].asString
    val company_website = jsonRootElement.asJsonObject["company_website"].asString
    val engine = jsonRootElement.asJsonObject["engine"].asString
    val build_system = jsonRootElement.asJsonObject["build_system"].asString
    val ktor_version = jsonRootElement.asJsonObject["ktor_version"].asString
    val kotlin_version = jsonRootElement.asJsonObject["kotlin_version"].asString

    return ProjectSettings(project_name, company_website, engine, build_system, ktor_version, kotlin_version)
}
