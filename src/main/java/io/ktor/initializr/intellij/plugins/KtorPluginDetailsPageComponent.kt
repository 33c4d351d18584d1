/*
 * Shows the details of one Ktor plugin model inside a two-card MultiPanel: card 0 is the details
 * panel and card 1 is the empty or loading panel. Construction builds the details panel. It has a
 * header with the icon and a home link, a center with the name, the add button, the vendor and the
 * version, then a separator and a Markdown HTML panel below. It then shows card 1 with the "no
 * plugin selected" text. showKtorPlugin takes a list component's model, refills every field,
 * switches to card 0 and renders the model's Markdown documentation to HTML off the Swing thread.
 */
package io.ktor.initializr.intellij.plugins

import com.intellij.ide.BrowserUtil
import com.intellij.ide.IdeBundle
import com.intellij.ide.IdeEventQueue
import com.intellij.ide.plugins.LinkPanel
import com.intellij.ide.plugins.MultiPanel
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.newui.BaselinePanel
import com.intellij.ide.plugins.newui.EmptyCaret
import com.intellij.ide.plugins.newui.ListPluginComponent
import com.intellij.ide.plugins.newui.TextHorizontalLayout
import com.intellij.ide.plugins.newui.VerticalLayout
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor
import com.intellij.ui.border.CustomLineBorder
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.labels.LinkListener
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.ui.components.panels.OpaquePanel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.AsyncProcessIcon.BigCentered
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.Borders.empty
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil

import io.ktor.initializr.intellij.KtorStarterBundle
import io.ktor.ide.initializr.DummyFile
import io.ktor.ide.initializr.plugins.KtorPluginModel

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent

import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.LinkMap
import org.intellij.markdown.parser.MarkdownParser
import org.intellij.plugins.markdown.lang.parser.GFMCommentAwareFlavourDescriptor
import org.intellij.plugins.markdown.lang.parser.MarkdownParserManager
import org.intellij.plugins.markdown.settings.MarkdownSettings
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanel
import org.intellij.plugins.markdown.ui.preview.html.MarkdownCodeFencePluginCacheCollector

/**
 * The model starts as the one passed in and is replaced each time a plugin is shown.
 * mySearchListener receives vendor search queries when the vendor link is clicked.
 */
class KtorPluginDetailsPageComponent(
    private var featureModel: KtorPluginModel,
    private val mySearchListener: LinkListener<Any>
) : MultiPanel() {
    /**
     * Visible and animating only in the PROGRESS empty state; it sits on the empty panel of card
     * 1.
     */
    private val myLoadingIcon: AsyncProcessIcon = BigCentered(IdeBundle.message("progress.text.loading"))
    private val myNameComponent: JEditorPane = createNameComponent()
    private val myNameAndButtons = BaselinePanel()

    /**
     * GFM descriptor whose HTML providers are merged with the code fence providers in
     * markdownToHtml; parsing itself uses a different flavour.
     */
    private val flavour = GFMFlavourDescriptor()

    /**
     * Created once, on the first create(1), and reused after that.
     */
    private var myEmptyPanel: JBPanelWithEmptyText? = null
    private var myPanel: OpaquePanel? = null
    private var myIconLabel: JLabel? = null
    private var myAddButton: AddButton? = null
    private var myVersion: JTextField? = null
    private var myVersionSize: JLabel? = null
    private var myVendor: LinkPanel? = null
    private var myHomePage: LinkPanel? = null
    private lateinit var myHeader: NonOpaquePanel
    private var myDocumentationComponent: MarkdownHtmlPanel? = null
    /**
     * Last HTML handed to the documentation panel, compared against new HTML so an unchanged
     * document is not reloaded.
     */
    private var myDocumentation: String? = null
    private var myEnableDisableAction: AbstractAction? = null
    /**
     * Last list component passed to the public showKtorPlugin.
     */
    private var myShowComponent: ListKtorPluginComponent? = null

    /**
     * setEmptyState dereferences myEmptyPanel, which only create(1) assigns, so it must run after
     * card 1 has been built.
     */
    init {
        createPluginPanel()
        select(1, true)
        setEmptyState(EmptyState.NONE_SELECTED)
    }

    /**
     * Key 0 returns the details panel built in init, key 1 builds the empty panel lazily and
     * returns it, and any other key goes to MultiPanel.
     */
    override fun create(key: Int): JComponent {
        if (key == 0) {
            return myPanel!!
        }
        if (key == 1) {
            if (myEmptyPanel == null) {
                myEmptyPanel = JBPanelWithEmptyText()
                myEmptyPanel!!.setBorder(CustomLineBorder(PluginManagerConfigurable.SEARCH_FIELD_BORDER_COLOR, JBUI.insets(1, 0, 0, 0)))
                myEmptyPanel!!.setOpaque(true)
                myEmptyPanel!!.setBackground(PluginManagerConfigurable.MAIN_BG_COLOR)
                myLoadingIcon.setOpaque(true)
                myLoadingIcon.setPaintPassiveIcon(false)
                myEmptyPanel!!.add(myLoadingIcon)
            }
            return myEmptyPanel!!
        }
        return super.create(key)
    }

    private fun createPluginPanel() {
        myPanel = OpaquePanel(KtorVerticalLayout(0, JBUIScale.scale(32)), PluginManagerConfigurable.MAIN_BG_COLOR)
        val color = JBColor(12961221, 5329233)
        val insets = JBUI.insets(1, 0, 0, 0)
        myPanel!!.setBorder(object : CustomLineBorder(color, insets) {})
        // The header is added to myPanel first and the center panel goes into the header's
        // BorderLayout center; createBottomPanel then appends the separator and documentation
        // below it.
        createHeaderPanel().add(createCenterPanel())
        createBottomPanel()
    }

    private fun createHeaderPanel(): JPanel {
        // Assigned here and read later when the documentation height is computed, so this must run
        // before any plugin is shown.
        myHeader = NonOpaquePanel(BorderLayout(JBUIScale.scale(20), 0))
        myHeader.border = empty(0, 20, 0, 20)
        myPanel!!.add(myHeader, KtorVerticalLayout.FILL_HORIZONTAL)
        myIconLabel = JLabel()
        myIconLabel!!.verticalAlignment = SwingConstants.CENTER
        myIconLabel!!.isOpaque = false
        myHeader.add(myIconLabel!!, BorderLayout.WEST)
        val linkPanel = OpaquePanel(KtorVerticalLayout(0), PluginManagerConfigurable.MAIN_BG_COLOR)
        linkPanel.border = empty(0, 20, 15, 0)
        myHeader.add(linkPanel, BorderLayout.SOUTH)
        // The home page link lives in the header's south strip, under the icon and name.
        myHomePage = LinkPanel(linkPanel, false)
        return myHeader
    }

    private fun createCenterPanel(): JPanel {
        val offset = PluginManagerConfigurable.offset5()
        val centerPanel: JPanel = NonOpaquePanel(VerticalLayout(offset))
        myNameAndButtons.setYOffset(JBUIScale.scale(3))
        myNameAndButtons.add(myNameComponent)
        createButtons()
        centerPanel.add(myNameAndButtons, VerticalLayout.FILL_HORIZONTAL)
        createMetricsPanel(centerPanel)
        return centerPanel
    }

    private fun createButtons() {
        // Bound to the initial model; updateButton later rebinds it with changeModel when another
        // plugin is shown.
        val button = AddButton(featureModel)
        myAddButton = button
        myNameAndButtons.addButtonComponent(button)

        for (component in myNameAndButtons.buttonComponents) {
            component.background = PluginManagerConfigurable.MAIN_BG_COLOR
        }
    }

    /**
     * Removes the buttons and swaps the borders; it needs card 1 to exist already, which init
     * guarantees.
     */
    fun setOnlyUpdateMode() {
        myNameAndButtons.removeButtons()
        myPanel!!.setBorder(empty(15, 0, 0, 0))
        myEmptyPanel!!.setBorder(null)
    }

    /**
     * The version is a read-only text field rather than a label, so its text can be selected and
     * copied.
     */
    private fun createMetricsPanel(centerPanel: JPanel) {
        myVersion = JTextField()
        myVersion!!.putClientProperty("TextFieldWithoutMargins", true)
        myVersion!!.setEditable(false)
        myVersion!!.setFont(StartupUiUtil.getLabelFont())
        PluginManagerConfigurable.setTinyFont(myVersion!!)
        myVersion!!.border = null
        myVersion!!.isOpaque = false
        myVersion!!.foreground = ListPluginComponent.GRAY_COLOR
        // On focus loss the selection collapses to the caret, so no highlighted text remains once
        // focus moves elsewhere.
        myVersion!!.addFocusListener(object : FocusAdapter() {
            override fun focusLost(e: FocusEvent) {
                val caretPosition = myVersion!!.caretPosition
                myVersion!!.selectionStart = caretPosition
                myVersion!!.selectionEnd = caretPosition
            }
        })
        // Never added to a panel; it only measures the version text's width for sizing myVersion.
        myVersionSize = JLabel()
        myVersionSize!!.setFont(StartupUiUtil.getLabelFont())
        PluginManagerConfigurable.setTinyFont(myVersionSize!!)
        val offset = JBUIScale.scale(10)
        val vendorPanel: JPanel = NonOpaquePanel(TextHorizontalLayout(offset))
        centerPanel.add(vendorPanel)
        myVendor = LinkPanel(vendorPanel, false, true, null, "fix_label")
        val versionPanel: JPanel = NonOpaquePanel(object : TextHorizontalLayout(offset) {})
        versionPanel.add(myVersion!!)
        centerPanel.add(versionPanel)
    }

    /**
     * The documentation panel takes the FILL constraint, so it gets the height left under the
     * header and separator.
     */
    private fun createBottomPanel() {
        myPanel!!.add(JSeparator(SwingConstants.HORIZONTAL), KtorVerticalLayout.FILL_HORIZONTAL)
        val settings = MarkdownSettings.getInstanceForDefaultProject()
        myDocumentationComponent = retrievePanelProvider(settings).createHtmlPanel()
        myPanel!!.add(myDocumentationComponent!!.component, KtorVerticalLayout.FILL)
        myPanel!!.repaint()
    }

    /**
     * A null component leaves the current details and card unchanged.
     */
    fun showKtorPlugin(component: ListKtorPluginComponent?, multiSelection: Boolean) {
        if (component == null) {
            return
        }
        myShowComponent = component
        showKtorPlugin(component)
    }

    /**
     * The model is swapped before the fields are refilled, and only then is card 0 shown.
     */
    private fun showKtorPlugin(component: ListKtorPluginComponent) {
        featureModel = component.featureModel
        showKtorPlugin()
        select(0, true)
    }

    /**
     * Clears the text and stops the loading icon first, so only the PROGRESS branch leaves it
     * running.
     */
    private fun setEmptyState(emptyState: EmptyState) {
        val text = myEmptyPanel!!.emptyText
        text.clear()
        myLoadingIcon.setVisible(false)
        myLoadingIcon.suspend()
        when (emptyState) {
            EmptyState.MULTI_SELECT -> {
                text.setText(IdeBundle.message("plugins.configurable.several.plugins"))
                    .appendSecondaryText(IdeBundle.message("plugins.configurable.one.plugin.details"), StatusText.DEFAULT_ATTRIBUTES, null)
            }
            EmptyState.NONE_SELECTED -> {
                text.setText(IdeBundle.message("plugins.configurable.plugin.details"))
            }
            EmptyState.PROGRESS -> {
                myLoadingIcon.setVisible(true)
                myLoadingIcon.resume()
            }
        }
    }

    private fun showKtorPlugin() {
        // The name is XML-escaped, so characters such as < in it render literally instead of as
        // markup.
        myNameComponent.setText("<html><span>" + StringUtil.escapeXmlEntities(featureModel.name) + "</span></html>")
        updateIcon()

        updateButton()
        myVersion!!.setText(featureModel.version)
        myVersionSize!!.setText(featureModel.version)
        // For example, a label that prefers 40 px at scale 1 gives a field 44 px wide, just
        // fitting the version text.
        val versionWidth = myVersionSize!!.getPreferredSize().width + JBUIScale.scale(4)
        myVersion!!.setPreferredSize(Dimension(versionWidth, myVersion!!.getPreferredSize().height))
        // A blank or whitespace-only version hides the field entirely.
        myVersion!!.setVisible(!StringUtil.isEmptyOrSpaces(featureModel.version))
        val vendor = StringUtil.trim(featureModel.vendor)
        // StringUtil.isEmptyOrSpaces also covers a null vendor, which is why vendor!! below cannot
        // fail.
        if (StringUtil.isEmptyOrSpaces(vendor)) {
            myVendor!!.hide()
        } else {
            myVendor!!.show(vendor!!) {
                val value = KtorSearchWords.VENDOR.value
                // A vendor with a space is quoted so the search treats it as one term, e.g. Some
                // Vendor becomes "Some Vendor" after the VENDOR prefix, while a single word is
                // appended as is.
                val stringVendor = if (vendor.indexOf(' ') == -1) vendor else StringUtil.wrapWithDoubleQuote(vendor)
                mySearchListener.linkSelected(null, value + stringVendor)
            }
        }
        val githubRepoLink = featureModel.githubRepo
        // Without a GitHub repository the home link is hidden rather than left showing the
        // previous plugin's link.
        if (githubRepoLink != null) {
            myHomePage!!.show(KtorStarterBundle.message("ktor.plugins.configurable.github.link")) { BrowserUtil.browse(githubRepoLink) }
        } else {
            myHomePage!!.hide()
        }

        // Markdown parsing runs on a pooled thread, and setHtml is pushed back onto the Swing
        // thread. The panel reloads only when the plugin is still the one shown and the generated
        // HTML differs from the last one shown.
        val shownModel = featureModel
        ApplicationManager.getApplication().executeOnPooledThread {
            val documentationMD = shownModel.documentationMarkdownString

            val documentation = markdownToHtml(shownModel.id, documentationMD)
            SwingUtilities.invokeLater {
                // Compared by identity, so a result computed for a plugin the user has since left
                // is dropped.
                if (shownModel === featureModel && documentation != myDocumentation) {
                    myDocumentation = documentation
                    myDocumentationComponent!!.setHtml(myDocumentation!!, 0)
                    val preferredSize = myDocumentationComponent!!.component.preferredSize
                    preferredSize.height = myPanel!!.size.height - myHeader.size.height
                    // Height is the panel height minus the header height, e.g. 600 − 200 = 400 px;
                    // the width of 0 leaves the width to the layout.
                    myDocumentationComponent!!.component.setPreferredSize(Dimension(0, myPanel!!.size.height - myHeader.size.height))
                    myDocumentationComponent!!.reloadWithOffset(0)
                    fullRepaint()
                }
            }
        }
        // -- Layout --
        ApplicationManager.getApplication().invokeLater({
            // Pending events are flushed first so the relayout sees the fields set above;
            // ModalityState.any() lets it run even while a modal dialog is open.
            IdeEventQueue.getInstance().flushQueue()
            fullRepaint()
        }, ModalityState.any())
    }

    private fun updateButton() {
        myAddButton?.changeModel(featureModel)
    }

    /**
     * Builds a link map so reference-style links resolve, then merges the GFM providers with the
     * code fence providers. With Kotlin map +, a code fence provider replaces a GFM provider for
     * the same key.
     */
    private fun markdownToHtml(featureId: String, markdown: String): String {
        val flavour: GFMCommentAwareFlavourDescriptor = MarkdownParserManager.FLAVOUR

        val parsedTree = MarkdownParser(flavour).buildMarkdownTreeFromString(markdown)
        val linkMap = LinkMap.Builder.buildLinkMap(parsedTree, markdown)

        // The cache collector is keyed by a dummy file named after the plugin id, giving each
        // plugin's code fences their own cache.
        val cacheCollector = MarkdownCodeFencePluginCacheCollector(DummyFile(featureId))

        var providerMap = this.flavour.createHtmlGeneratingProviders(linkMap, null) +
            MarkdownParserManager.CODE_FENCE_PLUGIN_FLAVOUR.createHtmlGeneratingProviders(cacheCollector)

        val html = HtmlGenerator(
            markdown,
            parsedTree,
            providerMap,
            includeSrcPositions = true
        ).generateHtml()

        return html
    }

    /**
     * The icon is enabled while the plugin is selected and disabled otherwise. The callbacks keep
     * that in sync when the selection changes while the plugin is shown.
     */
    private fun updateIcon() {
        myIconLabel!!.setEnabled(featureModel.selected)
        myIconLabel!!.setIcon(featureModel.icon)
        myIconLabel!!.setDisabledIcon(featureModel.disabledIcon)

        featureModel.onSelect {
            myIconLabel!!.isEnabled = true
            myIconLabel!!.repaint()
        }
        featureModel.onUnselect {
            myIconLabel!!.isEnabled = false
            myIconLabel!!.repaint()
        }
    }

    /**
     * Lays out immediately, then marks the tree invalid and schedules a repaint, so both the
     * current and the next layout pass reflect the new content.
     */
    private fun fullRepaint() {
        doLayout()
        revalidate()
        repaint()
    }

    /**
     * The loading icon is repositioned after every layout and paint so it follows this component's
     * current size.
     */
    override fun doLayout() {
        super.doLayout()
        updateIconLocation()
    }

    override fun paint(g: Graphics) {
        super.paint(g)
        updateIconLocation()
    }

    private enum class EmptyState {
        NONE_SELECTED, MULTI_SELECT, PROGRESS
    }

    /**
     * Skipped while the icon is hidden, i.e. in every state except PROGRESS.
     */
    private fun updateIconLocation() {
        if (myLoadingIcon.isVisible) {
            myLoadingIcon.updateLocation(this)
        }
    }

    companion object {
        private const val MARKETPLACE_LINK = "https://plugins.jetbrains.com/plugin/index?xmlId="

        /**
         * An editor pane styled as a label renders the HTML-wrapped name. The empty caret hides
         * the cursor, and the font becomes bold 25 pt when one is set.
         */
        private fun createNameComponent(): JEditorPane {
            val nameComponent = object : JEditorPane() {}
            UIUtil.convertToLabel(nameComponent)
            nameComponent.caret = EmptyCaret.INSTANCE
            val font: Font? = nameComponent.font
            if (font != null) {
                nameComponent.font = font.deriveFont(Font.BOLD, 25.0f)
            }
            return nameComponent
        }
    }
}
