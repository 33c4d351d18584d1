/*
 * Builds the plugin-selection step of a Ktor project wizard. The result is a splitter: on the
 * left, a search field, an added-plugins counter and a two-card list area; on the right, a details
 * page. createPanel must run first, because it fills the search field, search panel, card panel
 * and details page that every other method relies on. Card 0 holds the plugin list grouped by
 * category, card 1 holds search results, and the selection listener keeps the details page in step
 * with whichever card is showing. Typing, link clicks and the searchQuery property move between
 * the cards through showSearchPanel and hideSearchPanel.
 */
package io.ktor.initializr.intellij.plugins

import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.MultiPanel
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.newui.PluginSearchTextField
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.labels.LinkListener
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.Alarm
import com.intellij.util.BooleanFunction
import com.intellij.util.ui.JBUI
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.json.KtorPluginSearchResult
import io.ktor.ide.initializr.plugins.KtorPluginModel
import io.ktor.ide.initializr.plugins.KtorPluginsGroup
import io.ktor.initializr.intellij.KtorModuleBuilder
import java.awt.BorderLayout
import java.io.IOException
import java.util.Locale
import java.util.function.Consumer
import java.util.logging.Logger
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.ScrollPaneConstants

/**
 * All UI fields start as null and are filled by createPanel. Most members dereference them with
 * !!, so calling them before createPanel throws.
 */
class KtorPluginsStepPanel(
    private val builder: KtorModuleBuilder,
    private val generatorAPI: KtorGeneratorWebAPI,
    private val featureModelFactory: KtorPluginModel.Factory,
    private val features: List<KtorPluginSearchResult>
) {
    companion object {
        val LOG = Logger.getLogger(KtorPluginsStepPanel::class.qualifiedName)
    }

    /**
     * Internal so collaborators given this panel can reach it; dispose is the only place it is
     * released.
     */
    internal val mySearchUpdateAlarm: Alarm = Alarm()
    private var myDetailsPage: KtorPluginDetailsPageComponent? = null
    private var myCardPanel: MultiPanel? = null
    protected var mySearchTextField: PluginSearchTextField? = null
    internal var mySearchPanel: KtorSearchResultPanel? = null
    private var myAddedPluginsPanel: AddedPluginsComponent? = null
    private var myMarketplacePanel: KtorPluginsGroupComponentWithProgress? = null

    /**
     * Reacts only to String link data. It puts the text into the field without firing its document
     * listener, refocuses the field once focus settles, and runs the search.
     */
    val mySearchListener = LinkListener<Any> { _, data ->
        if (data is String) {
            mySearchTextField!!.setTextIgnoreEvents(data)
            IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown {
                IdeFocusManager.getGlobalInstance().requestFocus(mySearchTextField!!, true)
            }
            // showSearchPanel only switches to card 1 and clears the details page when the search
            // panel is empty, so clearing it first makes that happen even if results were already
            // showing.
            mySearchPanel!!.setEmpty()
            showSearchPanel(data)
        }
    }

    /**
     * Card keys: 1 for the search-results panel, 0 for anything else. Events from a panel whose
     * card is not visible are dropped, so a hidden list cannot change the details page.
     */
    private val mySelectionListener = Consumer { panel: KtorPluginsGroupComponent ->
        val key = if (mySearchPanel!!.panel === panel) 1 else 0
        val current = myCardPanel!!.key
        if (current == null || current != key) return@Consumer
        var selection = panel.selection
        val size = selection.size
        // The details page shows a plugin only when exactly one is selected. For example, three
        // selected items give showKtorPlugin(null, true), and none gives showKtorPlugin(null,
        // false).
        myDetailsPage!!.showKtorPlugin((if (size == 1) selection[0] else null) as ListKtorPluginComponent?, size > 1)
    }

    /**
     * The order matters. The search field must exist before the search panel and the counter use
     * it. The search panel and details page must exist before select(0) builds card 0, which reads
     * mySearchPanel.
     */
    fun createPanel(): JPanel {
        // The 100 becomes the delay handed to the search document listener.
        createSearchTextField(100)
        myCardPanel = object : MultiPanel() {
            override fun addNotify() {
                super.addNotify()
                // Registered when the card panel joins the component hierarchy; the shortcut moves
                // focus to the search field.
                KtorPluginEventHandler.addGlobalAction(mySearchTextField!!, CustomShortcutSet(KeyStroke.getKeyStroke("meta alt F"))) {
                    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown {
                        IdeFocusManager.getGlobalInstance().requestFocus(mySearchTextField!!, true)
                    }
                }
            }

            // Called by MultiPanel the first time a key is selected, so card 0 is built by the
            // select(0, true) at the end of createPanel.
            override fun create(key: Int): JComponent {
                if (key == 0) {
                    return createKtorPluginsPanel(mySelectionListener)
                } else if (key == 1) {
                    return mySearchPanel!!.createVScrollPane()
                }
                return super.create(key)
            }

        }
        mySearchPanel = createSearchPanel(mySelectionListener)
        val models = features.map { featureModelFactory.findOrCreate(it, features, generatorAPI) }
        // The counter starts at the number of models already selected, and each select or unselect
        // moves it by one. For example, five plugins with two preselected start the counter at 2.
        val alreadyInstalledPlugins = models.count { it.selected }
        with(models) {
            myAddedPluginsPanel = AddedPluginsComponent(alreadyInstalledPlugins, mySearchTextField!!)
            forEach {
                it.onSelect { myAddedPluginsPanel!!.addPlugin() }
                it.onUnselect { myAddedPluginsPanel!!.removePlugin() }
            }
        }
        val topPanel = JPanel(BorderLayout())
        topPanel.add(mySearchTextField, BorderLayout.NORTH)
        topPanel.add(myAddedPluginsPanel, BorderLayout.SOUTH)
        val listPanel = JPanel(BorderLayout())
        listPanel.add(topPanel, BorderLayout.NORTH)
        listPanel.add(myCardPanel)

        // Major panes are separated by a splitter.
        // +============+======================+
        // |  Card List | Details              |
        // +============+======================+
        val splitter = KtorPluginsSplitter()
        splitter.firstComponent = listPanel
        myDetailsPage = createDetailsPanel(mySearchListener)
        splitter.secondComponent = myDetailsPage
        // Builds and shows the grouped list, which then fires the initial selection into the
        // details page.
        myCardPanel!!.select(0, true)
        return splitter
    }

    protected fun createSearchTextField(flyDelay: Int) {
        mySearchTextField = KtorPluginsSearchTextField(this)
        mySearchTextField!!.textEditor.document.addDocumentListener(KtorPluginsSearchDocumentListener(this, flyDelay))
        mySearchTextField!!.border = JBUI.Borders.customLine(PluginManagerConfigurable.SEARCH_FIELD_BORDER_COLOR)
        val editor = mySearchTextField!!.textEditor

        // adjust the search icon gaps of the editor
        editor.putClientProperty("JTextField.Search.Gap", JBUIScale.scale(6))
        // A negative gap when the field is empty pulls the placeholder text closer to the search
        // icon.
        editor.putClientProperty("JTextField.Search.GapEmptyText", JBUIScale.scale(-1))
        // The status (placeholder) is visible only while the field text is empty.
        editor.putClientProperty(
            "StatusVisibleFunction",
            BooleanFunction { field: JBTextField -> field.text.isEmpty() })
        editor.border = JBUI.Borders.empty(0, 6)
        editor.isOpaque = true
        editor.background = PluginManagerConfigurable.SEARCH_BG_COLOR
        val text = IdeBundle.message("plugin.manager.options.command")
        val emptyText = mySearchTextField!!.textEditor.emptyText
        emptyText.appendText(text, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, ListKtorPluginComponent.GRAY_COLOR))
    }

    /**
     * Starts on the model of the first plugin, so features must not be empty.
     */
    protected fun createDetailsPanel(searchListener: LinkListener<Any>): KtorPluginDetailsPageComponent {
        return KtorPluginDetailsPageComponent(
            featureModelFactory.findOrCreate(features[0], features, generatorAPI),
            searchListener
        )
    }

    /**
     * Adds the group only if it has at least one element.
     */
    private fun addGroup(groups: MutableList<KtorPluginsGroup>, name: String, elements: List<KtorPluginSearchResult>) {
        KtorPluginsGroup(name, elements.toMutableList()).let { group ->
            if (group.elements.isNotEmpty()) {
                groups.add(group)
            }
        }
    }

    /**
     * Both this list and the search panel use findOrCreate with the same features, so the two
     * lists share plugin models where the factory returns existing ones.
     */
    protected fun createKtorPluginsPanel(selectionListener: Consumer<KtorPluginsGroupComponent>): JComponent {
        val eventHandler = MultiSelectionKtorPluginEventHandler()
        eventHandler.searchPanel = mySearchPanel
        myMarketplacePanel = KtorPluginsGroupComponentWithProgress(
            KtorPluginListLayout(),
            eventHandler,
            factory = {
                ListKtorPluginComponent(
                    featureModelFactory.findOrCreate(it, features, generatorAPI),
                    builder
                )
            }
        )
        myMarketplacePanel!!.setSelectionListener(selectionListener)
        val groups = mutableListOf<KtorPluginsGroup>()
        try {
            // groupBy keeps groups in the order in which their first plugin appears in features.
            features.groupBy { it.group }.forEach { (group, features) -> addGroup(groups, group, features) }
        } catch (e: IOException) {
            LOG.info(e.message)
        } finally {
            // Runs even after an IOException, so every group collected so far is shown and the
            // loading indicator always stops.
            for (group in groups) {
                myMarketplacePanel!!.addGroup(group)
            }
            myMarketplacePanel!!.doLayout()
            myMarketplacePanel!!.initialSelection()
            myMarketplacePanel!!.stopLoading()
        }

        return JBScrollPane(
            myMarketplacePanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        ).apply {
            border = JBUI.Borders.empty()
            // The search controller gets the main list's event handler, so key and mouse handling
            // in search results goes through the same handler.
            mySearchPanel!!.controller!!.eventHandler = myMarketplacePanel!!.myEventHandler
        }
    }

    /**
     * Re-runs the selection listener against the main list, so the details page matches card 0
     * again after leaving search.
     */
    protected fun updateMainSelection(selectionListener: Consumer<in KtorPluginsGroupComponent>) {
        selectionListener.accept(myMarketplacePanel!!)
    }

    /**
     * Sets mySearchPanel itself as well as returning it. The event handler gets the panel only
     * after it exists.
     */
    protected fun createSearchPanel(selectionListener: Consumer<KtorPluginsGroupComponent>): KtorSearchResultPanel? {
        val controller = KtorPluginsMarketplaceController(this, mySearchTextField!!)
        val eventHandler = MultiSelectionKtorPluginEventHandler()
        controller.searchResultEventHandler = eventHandler
        val panel: KtorPluginsGroupComponentWithProgress = KtorPluginsGroupComponentWithProgress(
            KtorPluginListLayout(),
            eventHandler,
            factory = { feature: KtorPluginSearchResult ->
                ListKtorPluginComponent(
                    featureModelFactory.findOrCreate(feature, features, generatorAPI),
                    builder
                )
            })
        panel.setSelectionListener(selectionListener)
        mySearchPanel = KtorPluginsSearchPanel(controller, panel, this)
        eventHandler.searchPanel = mySearchPanel
        return mySearchPanel
    }

    /**
     * Sums whole-word, case-insensitive matches of every word, and text must be non-null. For
     * example, ["auth", "jwt"] in "Auth with JWT auth" gives 2 + 1 = 3.
     */
    internal fun countWordsOccurrences(words: List<String>, text: String?) =
        words.sumOf { word -> countWordOccurrences(word, text!!) }

    private fun countWordOccurrences(word: String, text: String): Int {
        val lowerCaseWord = word.lowercase(Locale.getDefault())
        val lowerCaseText = text.lowercase(Locale.getDefault())
        // Splits on single spaces only, so "auth," or "auth\n" do not match "auth".
        return lowerCaseText.split(" ").count { it == lowerCaseWord }
    }

    private fun featureNameContainsWord(feature: KtorPluginSearchResult, word: String) =
        feature.name.lowercase(Locale.getDefault())
            .contains(word.lowercase(Locale.getDefault()))

    private fun featureDescriptionContainsWord(feature: KtorPluginSearchResult, word: String) =
        feature.shortDescription.lowercase(Locale.getDefault())
            .contains(word.lowercase(Locale.getDefault()))

    /**
     * A substring match in the name or short description, ignoring case. For example, "rout"
     * matches "Routing".
     */
    internal fun featureContainsWord(feature: KtorPluginSearchResult, word: String) =
        featureNameContainsWord(feature, word) || featureDescriptionContainsWord(feature, word)

    /**
     * Reads null when the search panel is missing or empty, or when its query is empty. Writing
     * updates the field silently, then hides the search for null or shows results otherwise.
     */
    var searchQuery: String?
        get() {
            if (mySearchPanel == null || mySearchPanel!!.isEmpty) {
                return null
            }
            val query = mySearchPanel!!.query
            return if (query.isEmpty()) null else query
        }
        set(query) {
            mySearchTextField!!.setTextIgnoreEvents(query)
            mySearchTextField!!.requestFocus()
            if (query == null) {
                hideSearchPanel()
            } else {
                showSearchPanel(query)
            }
        }

    /**
     * Clears the details page only when first entering the search card. It always updates the
     * query and records the field text in the search history.
     */
    fun showSearchPanel(query: String) {
        if (mySearchPanel!!.isEmpty) {
            myCardPanel!!.select(1, true)
            myDetailsPage!!.showKtorPlugin(null, false)
        }
        mySearchPanel!!.query = query
        mySearchTextField!!.addCurrentTextToHistory()
    }

    /**
     * Returns to card 0 and resets the query only when a search is showing. Any controller popup
     * is hidden in every case.
     */
    fun hideSearchPanel() {
        if (!mySearchPanel!!.isEmpty) {
            myCardPanel!!.select(0, true)
            mySearchPanel!!.query = ""
            updateMainSelection(mySelectionListener)
        }
        if (mySearchPanel!!.controller != null) {
            mySearchPanel!!.controller!!.hidePopup()
        }
    }

    /**
     * Shows the attributes popup when the field is blank or only spaces, and the controller's own
     * popup otherwise.
     */
    internal fun showSearchPopup() {
        if (mySearchPanel!!.controller != null) {
            if (StringUtil.isEmptyOrSpaces(mySearchTextField!!.text)) {
                mySearchPanel!!.controller!!.showAttributesPopup(null, 0)
            } else {
                mySearchPanel!!.controller!!.handleShowPopup()
            }
        }
    }

    /**
     * Hides the search first, then sets the text without firing listeners, so the search is not
     * triggered again.
     */
    fun clearSearchPanel(query: String) {
        hideSearchPanel()
        mySearchTextField!!.setTextIgnoreEvents(query)
    }

    fun dispose() {
        Disposer.dispose(mySearchUpdateAlarm)
    }
}
