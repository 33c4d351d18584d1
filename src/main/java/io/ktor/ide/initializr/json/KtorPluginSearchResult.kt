/*
 * Turns plugin search JSON from Gson into KtorPluginSearchResult values:
 * parseKtorPluginSearchResultList walks the top-level array and passes each element to
 * parseKtorPluginSearchResult, which reads fixed keys from that element's object.
 */
package io.ktor.ide.initializr.json

import com.google.gson.JsonArray
import com.google.gson.JsonElement

data class KtorPluginSearchResult(
    val id: String,
    val name: String,
    val group: String,
    val shortDescription: String,
    val githubLink: String?,
    var vendor: String,
    var vendorUrl: String,
    val version: String,
    val requiredPluginIds: List<String> = emptyList()
)

fun parseKtorPluginSearchResult(jsonRootElement: JsonElement): KtorPluginSearchResult {
    /**
     * The requiredFeatures key must hold an array of strings; an empty array gives an empty id
     * list.
     */
    val requiredPluginsArray: JsonArray = jsonRootElement.asJsonObject.get("requiredFeatures").asJsonArray
    val requiredPluginIds = (0 until requiredPluginsArray.size()).map { requiredPluginsArray.get(it).asString }
    return KtorPluginSearchResult(
        id = jsonRootElement.asJsonObject.get("xmlId").asString,
        name = jsonRootElement.asJsonObject.get("name").asString,
        group = jsonRootElement.asJsonObject.get("group")?.asString ?: "Default",
        shortDescription = jsonRootElement.asJsonObject.get("description").asString,
        githubLink = jsonRootElement.asJsonObject.get("github").asString,
        vendor = jsonRootElement.asJsonObject.get("vendor").asString,
        vendorUrl = jsonRootElement.asJsonObject.get("vendorUrl").asString,
        version = jsonRootElement.asJsonObject.get("version").asString,
        requiredPluginIds = requiredPluginIds,
    )
}

fun parseKtorPluginSearchResultList(jsonRootElement: JsonElement): List<KtorPluginSearchResult> {
    val searchResultArray: JsonArray = jsonRootElement.asJsonArray
    // Results keep the array's order; a root that is not an array throws from asJsonArray.
    return (0 until searchResultArray.size()).map { parseKtorPluginSearchResult(searchResultArray.get(it)) }
}
