@file:JvmName("KtorPluginSearchResultKt")

package io.ktor.initializr.api.json

import com.google.gson.JsonElement

fun parseKtorPluginSearchResult(jsonRootElement: JsonElement): KtorPluginSearchResult {
    // The JSON key is "requiredFeatures", not "requiredPlugins". A missing key makes get return
    // null and throws, so the array must be present, though it may be empty.
    val requiredPluginsArray = jsonRootElement.asJsonObject.get("requiredFeatures").asJsonArray
    val requiredPluginIds = (0 until requiredPluginsArray.size()).map {
        requiredPluginsArray[it].asString
    }
    val xmlId: String = jsonRootElement.asJsonObject.get("xmlId").asString
    val name: String = jsonRootElement.asJsonObject.get("name").asString
    // Only group has a fallback: an absent key gives "Default". Every other key is required.
    val group: String = jsonRootElement.asJsonObject.get("group")?.asString ?: "Default"
    val description: String = jsonRootElement.asJsonObject.get("description").asString
    // Declared nullable, but asString is called without a null check, so a missing "github" key
    // throws instead of yielding null.
    val github: String? = jsonRootElement.asJsonObject.get("github").asString
    val vendor: String = jsonRootElement.asJsonObject.get("vendor").asString
    val vendorUrl: String = jsonRootElement.asJsonObject.get("vendorUrl").asString
    val version: String = jsonRootElement.asJsonObject.get("version").asString
    return KtorPluginSearchResult(
        xmlId, name, group, description, github, vendor, vendorUrl, version, requiredPluginIds
    )
}

/**
 * The root must be a JSON array. Results keep the array order, and one malformed entry fails the
 * whole list.
 */
fun parseKtorPluginSearchResultList(jsonRootElement: JsonElement): List<KtorPluginSearchResult> {
    val searchResultArray = jsonRootElement.asJsonArray
    return (0 until searchResultArray.size()).map {
        parseKtorPluginSearchResult(searchResultArray[it])
    }
}
