package io.ktor.ide.initializr.plugins

import com.intellij.ide.plugins.newui.PluginSearchTextField
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

/**
 * Runs the plugin search from the search field: the field's text is searched at once, unless it ends
 * in a filter word (`added:`, `vendor:`), whose values are then offered in a popup; an empty field
 * offers the filter words. Enter in the field moves the focus to the first plugin shown.
 */
class MarketplaceSearchController(
    private val stepPanel: KtorPluginsStepPanel,
    private val searchTextField: PluginSearchTextField
) {
    private var eventHandler: KtorPluginEventHandler? = null
    private var searchResultEventHandler: KtorPluginEventHandler? = null
    private val popup = JPopupMenu()

    init {
        searchTextField.textEditor.addActionListener {
            val handler = if (stepPanel.getSearchQuery() != null) searchResultEventHandler else eventHandler
            handler?.focusFirst()
        }
    }

    /** The handler of the list of all plugins. */
    fun setEventHandler(handler: KtorPluginEventHandler) {
        eventHandler = handler
    }

    fun setSearchResultEventHandler(handler: KtorPluginEventHandler) {
        searchResultEventHandler = handler
    }

    /** Offers the values of the filter word that the field's text ends with, else searches the text. */
    fun handleShowPopup() {
        val text = searchTextField.text
        val word = KtorSearchWords.entries.firstOrNull { text.endsWith(it.value) }
        if (word != null) {
            showAttributesPopup(word, text.length)
        } else {
            hidePopup()
            stepPanel.showSearchPanel(text)
        }
    }

    /**
     * Offers the filter words when [word] is null, else the values of [word]; the one chosen is put
     * into the field's text at [position], in place of what follows.
     */
    fun showAttributesPopup(word: KtorSearchWords?, position: Int) {
        val items = when (word) {
            null -> KtorSearchWords.entries.map { it.value }
            KtorSearchWords.ADDED -> listOf("true", "false")
            KtorSearchWords.VENDOR -> stepPanel.features.map { it.vendor }.distinct()
        }
        popup.removeAll()
        for (item in items) {
            popup.add(JMenuItem(item)).addActionListener {
                searchTextField.textEditor.text = searchTextField.text.take(position) + item
            }
        }
        if (searchTextField.isShowing) popup.show(searchTextField, 0, searchTextField.height)
    }

    fun hidePopup() {
        popup.isVisible = false
    }
}
