package io.ktor.ide.initializr.json

import com.google.gson.JsonElement

/**
 * All six keys are required strings: a missing key yields null and throws on asString, and a
 * non-object root throws on asJsonObject.
 */
fun parseProjectSettings(jsonRootElement : JsonElement) : ProjectSettings {
    val project_name = jsonRootElement.asJsonObject["project_name"].asString
    val company_website = jsonRootElement.asJsonObject["company_website"].asString
    val engine = jsonRootElement.asJsonObject["engine"].asString
    val build_system = jsonRootElement.asJsonObject["build_system"].asString
    val ktor_version = jsonRootElement.asJsonObject["ktor_version"].asString
    val kotlin_version = jsonRootElement.asJsonObject["kotlin_version"].asString

    // Argument order must match the ProjectSettings constructor, since all six are strings and a
    // swap would still compile.
    return ProjectSettings(project_name, company_website, engine, build_system, ktor_version, kotlin_version)
}
