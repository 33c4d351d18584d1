package io.ktor.ide.initializr.plugins

/**
 * Finds the step panel's plugins for a query: each word of it must be in the plugin's name or short
 * description, `added:true`/`added:false` keeps the plugins added to the project or the others, and
 * `vendor:` the plugins of that vendor. The plugins whose names and descriptions hold the words most
 * often come first.
 */
class SearchResultPanelImpl(
    controller: MarketplaceSearchController,
    panel: KtorPluginsGroupComponentWithProgress,
    private val stepPanel: KtorPluginsStepPanel
) : KtorSearchResultPanel(controller, panel) {
    override fun handleQuery(query: String, result: KtorPluginsGroup) {
        val parsed = query.parseQuery()
        result.elements = stepPanel.features.filter { feature ->
            (parsed.added == null || stepPanel.featureModelFactory.findById(feature.id)?.selected == parsed.added) &&
                (parsed.vendor == null || feature.vendor.equals(parsed.vendor.trim('"'), ignoreCase = true)) &&
                parsed.words.all { stepPanel.featureContainsWord(feature, it) }
        }.sortedByDescending {
            stepPanel.countWordsOccurrences(parsed.words.toMutableList(), "${it.name} ${it.shortDescription}")
        }.toMutableList()
    }
}
