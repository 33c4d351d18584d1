/*
 * Wraps one plugin search result as a selectable model for the wizard, passing its fields through
 * and loading its documentation once. It also resolves, when first asked, the plugins it requires
 * and the plugins that require it. The Factory keeps one model per plugin id, so those lists share
 * instances with every other lookup. Selecting a model selects each required plugin not yet
 * selected, and unselecting it unselects each selected dependent, so choices stay consistent
 * across the graph.
 */
package io.ktor.ide.initializr.plugins

import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.json.KtorPluginDocumentation
import io.ktor.ide.initializr.json.KtorPluginSearchResult
import javax.swing.Icon

class KtorPluginModel private constructor(
    internal val feature: KtorPluginSearchResult,
    private val allPlugins: List<KtorPluginSearchResult>,
    private val generatorApi: KtorGeneratorWebAPI,
    private val factory: KtorPluginModel.Factory
) {
    val id get() = feature.id
    val name get() = feature.name
    val shortDescription get() = feature.shortDescription
    val vendor get() = feature.vendor
    val vendorUrl get() = feature.vendorUrl
    val version get() = feature.version
    val githubRepo get(): String? = feature.githubLink
    val icon: Icon = KtorStarterIcons.Plugin
    val disabledIcon: Icon = KtorStarterIcons.PluginDisabled

    /**
     * Each match goes through factory.findOrCreate, so a plugin already built comes back as the
     * same instance. Required ids that match no entry in allPlugins are skipped.
     */
    private fun findOrCreatePluginModels(predicate: (KtorPluginSearchResult) -> Boolean): List<KtorPluginModel> {
        return allPlugins.filter(predicate).map {
            factory.findOrCreate(
                it,
                allPlugins,
                generatorApi
            )
        }
    }

    /**
     * Includes indirect requirements; distinct() drops a plugin reached through more than one
     * path, keeping first-found order. A plugin already in [visited] is not followed again, so
     * plugins that require each other end.
     */
    fun findRecursivelyRequiredPlugins(visited: MutableSet<KtorPluginModel> = mutableSetOf(this)): List<KtorPluginModel> {
        return (requiredPluginModels + requiredPluginModels.filter { visited.add(it) }.map { it.findRecursivelyRequiredPlugins(visited) }.flatten()).distinct()
    }

    /**
     * Mirrors the required walk over dependents: if B and C require A and D requires B, A gives
     * [B, C] plus B's [D] plus C's [], which is [B, C, D].
     */
    fun findRecursivelyDependentPlugins(visited: MutableSet<KtorPluginModel> = mutableSetOf(this)): List<KtorPluginModel> {
        return (dependentPluginModels + dependentPluginModels.filter { visited.add(it) }.map { it.findRecursivelyDependentPlugins(visited) }.flatten()).distinct()
    }

    /**
     * Built on first access, so models for related plugins are made only when something reads
     * these lists.
     */
    val requiredPluginModels: List<KtorPluginModel> by lazy {
        findOrCreatePluginModels { feature.requiredPluginIds.contains(it.id) }
    }

    val dependentPluginModels: List<KtorPluginModel> by lazy {
        // Reverse lookup: every plugin whose requiredPluginIds names this id.
        findOrCreatePluginModels { it.requiredPluginIds.contains(feature.id) }
    }


    /**
     * Fetched once. When the API returns null, all three fields hold the same message, so options
     * is non-empty and the Options section still appears.
     */
    val documentation by lazy {
        generatorApi.getPluginDocumentation(feature.id, feature.version)
            ?: KtorPluginDocumentation(
                KtorStarterBundle.message("ktor.documentation.not.loaded"),
                KtorStarterBundle.message("ktor.documentation.not.loaded"),
                KtorStarterBundle.message("ktor.documentation.not.loaded")
            )
    }

    /**
     * The Options heading and text are added only when options is non-empty.
     */
    val documentationMarkdownString: String by lazy {
        """
# Description
${documentation.description}
# Usage
${documentation.usage}
${if (documentation.options.isNotEmpty()) """
          # Options
          ${documentation.options}
        """.trimIndent() else ""}


    """
    }

    /**
     * Callbacks run in the order they were added, and init adds the cascading ones first.
     */
    private val selectCallbacks = mutableListOf<() -> Unit>()
    private val unselectCallbacks = mutableListOf<() -> Unit>()

    /**
     * Writing this directly fires no callbacks. Only select and unselect cascade.
     */
    var selected: Boolean = false

    init {
        // The selected check keeps mutual requirements from looping: B, selected by A, sees A
        // already marked and stops.
        onSelect {
            requiredPluginModels.forEach {
                if (!it.selected) it.select()
            }
        }
        onUnselect {
            dependentPluginModels.forEach {
                if (it.selected) it.unselect()
            }
        }
    }

    fun onSelect(body: () -> Unit) = selectCallbacks.add(body)
    fun onUnselect(body: () -> Unit) = unselectCallbacks.add(body)

    fun changeSelection() {
        if (selected) unselect() else select()
    }

    /**
     * The flag is set before the callbacks run, so a cascade that comes back to this model finds
     * it selected.
     */
    fun select() {
        selected = true
        selectCallbacks.forEach {
            it()
        }
    }

    fun unselect() {
        selected = false
        unselectCallbacks.forEach {
            it()
        }
    }

    class Factory {
        /**
         * Keyed by plugin id. A second create with the same id replaces the stored model.
         */
        private val featureIdToModel = HashMap<String, KtorPluginModel>()

        fun create(
            feature: KtorPluginSearchResult,
            allPlugins: List<KtorPluginSearchResult>,
            generatorApi: KtorGeneratorWebAPI
        ): KtorPluginModel {
            return KtorPluginModel(feature, allPlugins, generatorApi, this).also {
                featureIdToModel[feature.id] = it
            }
        }

        fun findOrCreate(
            feature: KtorPluginSearchResult,
            allPlugins: List<KtorPluginSearchResult>,
            generatorApi: KtorGeneratorWebAPI
        ): KtorPluginModel {
            return findById(feature.id) ?: create(feature, allPlugins, generatorApi)
        }

        fun findById(featureId: String): KtorPluginModel? {
            return featureIdToModel[featureId]
        }

        fun clearModels() {
            featureIdToModel.clear()
        }
    }
}
