/*
 * Turns the generator service's project-settings JSON into one ProjectSettingsTemplate. The two
 * text settings keep only their default text, and the four option settings build each choice
 * through a constructor reference. Nothing is defaulted: a missing key or a value of the wrong
 * JSON type stops the parse with an exception.
 */
package io.ktor.ide.initializr

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.ktor.ide.initializr.json.KtorBuildSystem
import io.ktor.ide.initializr.json.KtorConfiguration
import io.ktor.ide.initializr.json.KtorEngine
import io.ktor.ide.initializr.json.KtorSettingOption
import io.ktor.ide.initializr.json.KtorVersion
import io.ktor.ide.initializr.json.OptionalSetting
import io.ktor.ide.initializr.json.ProjectSettingsTemplate
import io.ktor.ide.initializr.json.TextSetting

/**
 * Parses the answer of /project/settings: text settings hold a "default", option settings hold
 * "options" (each with "id" and "title") and a "default_id".
 */
internal object ProjectSettingsTemplateParser : (JsonElement) -> ProjectSettingsTemplate {
    override fun invoke(json: JsonElement): ProjectSettingsTemplate {
        // Gson's asJsonObject throws if the answer's root is not a JSON object.
        val root = json.asJsonObject
        return ProjectSettingsTemplate(
            name = text(root, "project_name"),
            companyWebsite = text(root, "company_website"),
            buildSystem = options(root, "build_system", ::KtorBuildSystem),
            ktorVersion = options(root, "ktor_version", ::KtorVersion),
            engine = options(root, "engine", ::KtorEngine),
            configuration = options(root, "configuration_option", ::KtorConfiguration)
        )
    }

    private fun text(root: JsonObject, key: String) = TextSetting(root[key].asJsonObject["default"].asString)

    /**
     * create gets the id first and the title second, matching the order of the KtorBuildSystem,
     * KtorVersion, KtorEngine and KtorConfiguration constructors.
     */
    private fun <T : KtorSettingOption> options(root: JsonObject, key: String, create: (String, String) -> T): OptionalSetting<T> {
        val setting = root[key].asJsonObject
        val options = setting["options"].asJsonArray.map { create(it.asJsonObject["id"].asString, it.asJsonObject["title"].asString) }
        // The default id is kept as given, without checking that one of the options carries it.
        return OptionalSetting(options, setting["default_id"].asString)
    }
}
