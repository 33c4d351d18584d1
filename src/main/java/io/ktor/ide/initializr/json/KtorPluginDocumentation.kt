package io.ktor.ide.initializr.json

import com.google.gson.JsonElement

/**
 * Each key must exist as a string; a missing key throws on asString.
 */
fun parseKtorPluginDocumentation( jsonRootElement: JsonElement): KtorPluginDocumentation = KtorPluginDocumentation(
    description = jsonRootElement.asJsonObject.get("description").asString,
    usage = jsonRootElement.asJsonObject.get("usage").asString,
    options = jsonRootElement.asJsonObject.get("options").asString,
)
