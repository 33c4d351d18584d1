package io.ktor.ide.initializr.plugins

import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import io.ktor.ide.KtorStarterBundle
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants

/**
 * The plugin step's search results: the plugins found for the query typed into the search field,
 * shown in [panel] as one group. It is empty while no query is set.
 */
abstract class KtorSearchResultPanel(
    private val controller: MarketplaceSearchController?,
    private val panel: KtorPluginsGroupComponentWithProgress
) {
    private var query = ""

    fun getController(): MarketplaceSearchController? = controller

    fun getPanel(): KtorPluginsGroupComponent = panel

    fun getQuery(): String = query

    fun isEmpty(): Boolean = query.isEmpty()

    fun setEmpty() = setQuery("")

    /** Shows the plugins found for [query] and selects the first; an empty query clears the results. */
    fun setQuery(query: String) {
        this.query = query
        panel.stopLoading()
        panel.clear()
        if (query.isNotEmpty()) {
            val found = KtorPluginsGroup(KtorStarterBundle.message("ktor.plugins.search.results"))
            handleQuery(query, found)
            panel.addGroup(found)
            panel.initialSelection()
        }
    }

    fun createVScrollPane(): JComponent = JBScrollPane(
        panel,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    ).also { it.border = JBUI.Borders.empty() }

    /** Puts the plugins found for [query] into [result]. */
    protected abstract fun handleQuery(query: String, result: KtorPluginsGroup)
}
