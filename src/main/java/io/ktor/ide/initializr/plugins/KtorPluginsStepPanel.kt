/*
 * Builds the plugin selection step of a Ktor project wizard: a search field and a counter of added
 * plugins above a two-card panel, with a details page beside it in a splitter. Card 0 lists every
 * plugin grouped by its group field, and card 1 shows search results driven by a controller that
 * is tied to the search field. Typing is debounced through an alarm before the search card is
 * shown or its popup is refreshed, and clearing the text switches back to card 0. Both cards
 * report selection changes through one shared listener, which feeds the details page only for the
 * card currently visible.
 */
package io.ktor.ide.initializr.plugins

import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.MultiPanel
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.newui.PluginSearchTextField
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.Alarm
import com.intellij.util.ui.JBUI
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.KtorModuleBuilder
import io.ktor.ide.initializr.json.KtorPluginSearchResult
import java.awt.BorderLayout
import java.io.IOException
import java.util.Locale
import java.util.function.Consumer
import java.util.function.Predicate
import java.util.logging.Logger
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.ScrollPaneConstants
import javax.swing.event.DocumentEvent

class KtorPluginsStepPanel(
    private val builder: KtorModuleBuilder,
    private val generatorAPI: KtorGeneratorWebAPI,
    internal val featureModelFactory: KtorPluginModel.Factory,
    internal val features: List<KtorPluginSearchResult>
) : Disposable {
    companion object {
        val LOG: Logger = Logger.getLogger(KtorPluginsStepPanel::class.qualifiedName)
    }

    /**
     * Debounces searching: each keystroke cancels the pending request, so only the last edit
     * within the delay runs a search; it is disposed in dispose.
     */
    private val mySearchUpdateAlarm = Alarm()
    private var myDetailsPage: KtorPluginDetailsPageComponent? = null
    /**
     * Card keys are 0 for the grouped plugin list and 1 for the search results.
     */
    private var myCardPanel: MultiPanel? = null
    protected var mySearchTextField: PluginSearchTextField? = null
    internal var mySearchPanel: KtorSearchResultPanel? = null
    private var myAddedPluginsPanel: AddedPluginsComponent? = null
    private var myMarketplacePanel: KtorPluginsGroupComponentWithProgress? = null
    private val mySearchListener: LinkListener<Any>
    private val mySelectionListener: Consumer<KtorPluginsGroupComponent?>

    init {
        // Runs a search for a link whose data is a String. The text is set without firing the
        // document listener so no debounced search starts. Focus is requested only after focus
        // settles, and the search panel is emptied first so that showSearchPanel switches to card
        // 1 and clears the details page.
        mySearchListener = LinkListener<Any> { sourceComponent: LinkLabel<Any>?, linkData: Any? ->
            if (linkData is String) {
                val query: String = linkData
                mySearchTextField!!.setTextIgnoreEvents(query)
                IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown {
                    IdeFocusManager.getGlobalInstance().requestFocus(mySearchTextField!!, true)
                }
                mySearchPanel!!.setEmpty()
                showSearchPanel(query)
            }
        }
        mySelectionListener = Consumer { selectionProvider: KtorPluginsGroupComponent? ->
            // Only react to selection changes of the panel that is currently shown
            val key: Int = if (mySearchPanel!!.getPanel() === selectionProvider) 1 else 0
            val currentKey = myCardPanel!!.getKey()
            if (currentKey == null || currentKey != key) {
                return@Consumer
            }
            val components: MutableList<ListKtorPluginComponent> = selectionProvider!!.getSelection()
            val size = components.size
            // Exactly one selected item shows its model. Several selected items pass null with the
            // multi-selection flag set, and none passes null with the flag cleared.
            myDetailsPage?.showKtorPlugin(if (size == 1) components[0].featureModel else null, size > 1)
            myCardPanel!!.doLayout()
        }
    }

    fun createPanel(): JPanel {
        // The order matters: the search field must exist before createSearchPanel uses it, and
        // mySearchPanel must exist before any card is built, because both cards dereference it.
        createSearchTextField(100)
        myCardPanel = object : MultiPanel() {
            override fun addNotify() {
                super.addNotify()
                // Registers the shortcut only once the card panel is added to a displayed
                // hierarchy; it moves focus to the search field.
                val keyStroke = KeyStroke.getKeyStroke("meta alt F")
                val shortcuts = CustomShortcutSet(keyStroke)
                KtorPluginEventHandler.Companion.addGlobalAction(
                    mySearchTextField!!,
                    shortcuts,
                    Runnable {
                        IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown {
                            IdeFocusManager.getGlobalInstance().requestFocus(mySearchTextField!!, true)
                        }
                    })
            }

            override fun create(key: Int): JComponent {
                if (key == 0) {
                    return createKtorPluginsPanel(mySelectionListener)
                }
                if (key == 1) {
                    return mySearchPanel!!.createVScrollPane()
                }
                return super.create(key)
            }
        }
        mySearchPanel = createSearchPanel(mySelectionListener)

        // The counter starts at the number of models already selected and then follows each
        // model's select and unselect callbacks, one step per event.
        val models = features.map { featureModelFactory.findOrCreate(it, features, generatorAPI) }
        val initialSelectedPlugins = models.count { it.selected }

        myAddedPluginsPanel = AddedPluginsComponent(initialSelectedPlugins, mySearchTextField!!)
        models.forEach {
            it.onSelect { myAddedPluginsPanel!!.addPlugin() }
            it.onUnselect { myAddedPluginsPanel!!.removePlugin() }
        }

        val centralPanel = JPanel(BorderLayout())
        val topPanel = JPanel(BorderLayout())
        topPanel.add(mySearchTextField, BorderLayout.NORTH)
        topPanel.add(myAddedPluginsPanel, BorderLayout.SOUTH)

        centralPanel.add(topPanel, BorderLayout.NORTH)
        centralPanel.add(myCardPanel)

        val splitter = PanelSplitter()
        splitter.setFirstComponent(centralPanel)
        myDetailsPage = createDetailsPanel(mySearchListener)
        splitter.setSecondComponent(myDetailsPage)
        // Selecting card 0 comes last, after the search panel and the details page exist.
        myCardPanel!!.select(0, true)
        return splitter
    }

    protected fun createSearchTextField(flyDelay: Int) {
        mySearchTextField = KtorSearchTextField(this)
        mySearchTextField!!.getTextEditor().getDocument().addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                // Text set through setTextIgnoreEvents is skipped here, so programmatic changes
                // never schedule a search.
                if (mySearchTextField!!.isSkipDocumentEvents()) {
                    return
                }
                mySearchUpdateAlarm.cancelAllRequests()
                mySearchUpdateAlarm.addRequest(
                    Runnable {
                        searchOnTheFly()
                    },
                    flyDelay,
                    ModalityState.stateForComponent(mySearchTextField!!)
                )
            }

            // Blank text hides the results. Text typed before any controller exists opens the
            // results directly, and otherwise the controller's popup is updated.
            private fun searchOnTheFly() {
                val query = mySearchTextField!!.getText()
                if (StringUtil.isEmptyOrSpaces(query)) {
                    hideSearchPanel()
                } else if (mySearchPanel!!.getController() == null) {
                    showSearchPanel(query)
                } else {
                    mySearchPanel!!.getController()!!.handleShowPopup()
                }
            }
        })

        mySearchTextField!!.setBorder(JBUI.Borders.customLine(PluginManagerConfigurable.SEARCH_FIELD_BORDER_COLOR))

        val editor = mySearchTextField!!.getTextEditor()
        editor.putClientProperty("JTextField.Search.Gap", JBUIScale.scale(6))
        editor.putClientProperty("JTextField.Search.GapEmptyText", JBUIScale.scale(-1))
        // The status text is visible only while the field is empty.
        editor.putClientProperty("StatusVisibleFunction", Predicate { field: JBTextField -> field.getText().length == 0 })

        editor.setBorder(JBUI.Borders.empty(0, 6))
        editor.setOpaque(true)
        editor.setBackground(PluginManagerConfigurable.SEARCH_BG_COLOR)

        val text = IdeBundle.message("plugin.manager.options.command")
        mySearchTextField!!.getTextEditor().getEmptyText()
            .appendText(text, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, ListKtorPluginComponent.GRAY_COLOR))
    }

    protected fun createDetailsPanel(searchListener: LinkListener<Any>): KtorPluginDetailsPageComponent? {
        // Seeds the details page with the first plugin, so the features list must not be empty or
        // this call throws.
        val featureModel = featureModelFactory.findOrCreate(features[0], features, generatorAPI)
        val detailsPage = KtorPluginDetailsPageComponentProvider
            .createComponent(featureModel, searchListener)
        if (detailsPage != null) {
            // Ties the page's lifetime to this panel, so it is disposed together with the panel.
            Disposer.register(this, detailsPage)
        }
        return detailsPage
    }

    @Throws(IOException::class)
    private fun addGroup(groups: MutableList<KtorPluginsGroup>, name: String, descriptors: List<KtorPluginSearchResult>) {
        val group: KtorPluginsGroup = KtorPluginsGroup(name, ArrayList(descriptors))
        // Groups with no elements are not added.
        if (!group.elements.isEmpty()) {
            groups.add(group)
        }
    }

    protected fun createKtorPluginsPanel(selectionListener: Consumer<KtorPluginsGroupComponent?>): JComponent {
        val eventHandler = MultiSelectionKtorPluginEventHandler()
        eventHandler.setSearchPanel(mySearchPanel)
        // Rows are built from the model that findOrCreate returns for each plugin, with the same
        // factory and API that the search panel uses.
        myMarketplacePanel = KtorPluginsGroupComponentWithProgress(KtorPluginListLayout(), eventHandler) { feature ->
            val featureModel = featureModelFactory.findOrCreate(feature, features, generatorAPI)
            ListKtorPluginComponent(featureModel, builder)
        }
        myMarketplacePanel!!.setSelectionListener(selectionListener)
        val groups: MutableList<KtorPluginsGroup> = ArrayList()
        try {
            // groupBy keeps the order in which each group first appears in features, and the panel
            // shows the groups in that order.
            for ((key, value) in features.groupBy { it.group }) {
                addGroup(groups, key, value)
            }
        } catch (e: IOException) {
            LOG.info(e.message)
        } finally {
            for (group in groups) {
                myMarketplacePanel!!.addGroup(group)
            }
            myMarketplacePanel!!.doLayout()
            myMarketplacePanel!!.initialSelection()
            myMarketplacePanel!!.stopLoading()
        }

        val pane = JBScrollPane(
            myMarketplacePanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        )
        pane.setBorder(JBUI.Borders.empty())
        // Requires the search controller to exist already, which createPanel guarantees by
        // creating the search panel first; it lets the search controller reach the main list's
        // event handler.
        mySearchPanel!!.getController()!!.setEventHandler(myMarketplacePanel!!.getMyEventHandler())
        return pane
    }

    protected fun updateMainSelection(selectionListener: Consumer<in KtorPluginsGroupComponent?>) {
        // Re-sends the main list's selection so the details page shows it again; the listener
        // ignores it unless card 0 is current.
        selectionListener.accept(myMarketplacePanel!!)
    }

    protected fun createSearchPanel(selectionListener: Consumer<KtorPluginsGroupComponent?>): KtorSearchResultPanel? {
        val controller = MarketplaceSearchController(this, mySearchTextField!!)
        val eventHandler = MultiSelectionKtorPluginEventHandler()
        controller.setSearchResultEventHandler(eventHandler)
        val panel = KtorPluginsGroupComponentWithProgress(KtorPluginListLayout(), eventHandler) { feature ->
            val featureModel = featureModelFactory.findOrCreate(feature, features, generatorAPI)
            ListKtorPluginComponent(featureModel, builder)
        }
        panel.setSelectionListener(selectionListener)
        // The event handler is linked only after the result panel exists. The field is assigned
        // here and also returned, and the caller stores the same object again.
        mySearchPanel = SearchResultPanelImpl(controller, panel, this)
        eventHandler.setSearchPanel(mySearchPanel)
        return mySearchPanel
    }

    /**
     * Sums the per-word counts. For example, words auth and json against the text "Auth JWT
     * authentication" give 2 + 0 = 2.
     */
    internal fun countWordsOccurrences(words: MutableList<String>, text: String): Int {
        var count = 0
        for (word in words) {
            count += countWordOccurrences(word, text)
        }
        return count
    }

    /**
     * Matching ignores case and splits on single spaces. Each token that contains the word as a
     * substring counts once, so authentication counts for auth. An empty word matches every token.
     */
    private fun countWordOccurrences(word: String, text: String): Int {
        val lowercaseWord = word.lowercase(Locale.getDefault())
        val lowercaseText = text.lowercase(Locale.getDefault())

        // Split text into individual words
        val textWords = lowercaseText.split(" ")

        // Count occurrences of word in textWords
        return textWords.count { it.contains(lowercaseWord) }
    }

    private fun featureNameContainsWord(feature: KtorPluginSearchResult, word: String): Boolean {
        return feature.name.lowercase(Locale.getDefault()).contains(word.lowercase(Locale.getDefault()))
    }

    private fun featureDescriptionContainsWord(feature: KtorPluginSearchResult, word: String): Boolean {
        return feature.shortDescription.lowercase(Locale.getDefault()).contains(word.lowercase(Locale.getDefault()))
    }

    /**
     * Case-insensitive substring match against the name first, then the short description.
     */
    internal fun featureContainsWord(feature: KtorPluginSearchResult, word: String): Boolean {
        return featureNameContainsWord(feature, word) || featureDescriptionContainsWord(feature, word)
    }

    /**
     * Null covers three cases: no search panel, an empty result panel, or an empty query.
     */
    fun getSearchQuery(): String? {
        if (mySearchPanel == null || mySearchPanel!!.isEmpty()) {
            return null
        }
        val text = mySearchPanel!!.getQuery()
        return if (text.isEmpty()) null else text
    }

    fun setSearchQuery(query: String?) {
        // The text is set silently, so the panel change below happens at once rather than through
        // the debounced search. A null query hides the results.
        mySearchTextField!!.setTextIgnoreEvents(query)
        mySearchTextField!!.requestFocus()
        if (query == null) {
            hideSearchPanel()
        } else {
            showSearchPanel(query)
        }
    }

    fun showSearchPanel(query: String) {
        // The card switches and the details page clears only on the first query. Later queries
        // just replace the query on the visible results.
        if (mySearchPanel!!.isEmpty()) {
            myCardPanel!!.select(1, true)
            myDetailsPage?.showKtorPlugin(null, false)
        }
        mySearchPanel!!.setQuery(query)
        // Every query shown through this path is added to the field's history.
        mySearchTextField!!.addCurrentTextToHistory()
    }

    fun hideSearchPanel() {
        // Only when results are showing does it return to card 0, reset the query and restore the
        // main list's selection on the details page. The popup is hidden in every case.
        if (!mySearchPanel!!.isEmpty()) {
            myCardPanel!!.select(0, true)
            mySearchPanel!!.setQuery("")
            updateMainSelection(mySelectionListener)
        }
        if (mySearchPanel!!.getController() != null) {
            mySearchPanel!!.getController()!!.hidePopup()
        }
    }

    internal fun showSearchPopup() {
        if (mySearchPanel!!.getController() != null) {
            val controller = mySearchPanel!!.getController()!!
            // Blank text opens the attributes popup, and other text refreshes the search popup;
            // nothing happens before a controller exists.
            if (StringUtil.isEmptyOrSpaces(mySearchTextField!!.getText())) {
                controller.showAttributesPopup(null, 0)
            } else {
                controller.handleShowPopup()
            }
        }
    }

    fun clearSearchPanel(query: String) {
        // Hides first, then sets the text silently, so the new text does not start another search.
        hideSearchPanel()
        mySearchTextField!!.setTextIgnoreEvents(query)
    }

    override fun dispose() {
        // Disposing the alarm drops any search still waiting on the debounce delay. The details
        // page goes through its own Disposer registration.
        Disposer.dispose(mySearchUpdateAlarm)
    }
}
