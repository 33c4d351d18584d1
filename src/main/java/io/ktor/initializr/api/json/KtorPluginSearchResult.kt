package io.ktor.initializr.api.json

/**
 * Search result for one Ktor plugin. vendor and vendorUrl are var, so they can be changed after
 * parsing; the other fields cannot.
 */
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
