/*
 * Gathers a project's chosen settings, feature ids, sample flag and configuration option, and
 * writes them as one Gson JSON object.
 */
package io.ktor.ide.initializr.json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

data class SelectedProjectConfiguration(
    val settings: ProjectSettings,
    val featureIds: List<String>,
    val addSamples: Boolean,
    val configurationOption: String
) {

    fun toJson(): JsonElement {
        val selectedConfigJson = JsonObject()
        selectedConfigJson.add("settings", settings.toJson())
        // An empty feature list still yields an empty array, kept in list order.
        selectedConfigJson.add("features", JsonArray().apply {
            featureIds.forEach { add(it) }
        })
        // The sample flag is stored under the key addDefaultRoutes rather than its field name.
        selectedConfigJson.add("addDefaultRoutes", JsonPrimitive(addSamples))
        selectedConfigJson.add("configurationOption", JsonPrimitive(configurationOption))
        return selectedConfigJson
    }
}
