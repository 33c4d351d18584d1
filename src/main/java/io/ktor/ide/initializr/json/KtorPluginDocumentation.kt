/*
 * Reads a plugin's description, usage and options text from a Gson JSON object into three strings.
 */
package io.ktor.ide.initializr.json

import com.google.gson.JsonElement

data class KtorPluginDocumentation(
    val description: String,
    val usage: String,
    val options: String,
)

fun parseKtorPluginDocumentation(jsonRootElement: JsonElement): KtorPluginDocumentation {
    /**
     * Each key must be present; a missing key gives null from the lookup, and reading it as a
     * string then throws.
     */
    val description = jsonRootElement.asJsonObject["description"].asString
    val usage = jsonRootElement.asJsonObject["usage"].asString
    val options = jsonRootElement.asJsonObject["options"].asString

    return KtorPluginDocumentation(description, usage, options)
}
