/*
 * Builds and updates the details page for one Ktor plugin: a header with icon, bold name, add
 * button, vendor link, version and GitHub link, then a separator and a Markdown documentation
 * panel. The constructor assembles the Swing tree once, and create(0) hands out its root panel.
 * Each showKtorPlugin call swaps the current model and refreshes the header at once. It then turns
 * the model's Markdown into HTML on a pooled thread and applies it on the event thread only if
 * that model is still the one shown. Layout and painting both reposition the loading icon while it
 * is visible.
 */
package io.ktor.ide.initializr.plugins.markdown

import com.intellij.ide.BrowserUtil
import com.intellij.ide.IdeBundle
import com.intellij.ide.IdeEventQueue
import com.intellij.ide.plugins.LinkPanel
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.newui.BaselinePanel
import com.intellij.ide.plugins.newui.EmptyCaret
import com.intellij.ide.plugins.newui.ListPluginComponent
import com.intellij.ide.plugins.newui.TextHorizontalLayout
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor
import com.intellij.ui.border.CustomLineBorder
import com.intellij.ui.components.labels.LinkListener
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.ui.components.panels.OpaquePanel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.UIUtil
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.initializr.DummyFile
import io.ktor.ide.initializr.plugins.AddButton
import io.ktor.ide.initializr.plugins.KtorPluginDetailsPageComponent
import io.ktor.ide.initializr.plugins.KtorPluginModel
import io.ktor.ide.initializr.plugins.KtorSearchWords
import io.ktor.ide.initializr.plugins.KtorVerticalLayout
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Insets
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.LinkMap
import org.intellij.markdown.parser.MarkdownParser
import org.intellij.plugins.markdown.lang.parser.MarkdownParserManager
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanel
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanelEx
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanelProvider
import org.intellij.plugins.markdown.ui.preview.html.MarkdownCodeFencePluginCacheCollector
import org.intellij.plugins.markdown.ui.preview.html.MarkdownUtil

/**
 * mySearchListener receives a vendor search query when the vendor link is clicked;
 * markdownPanelProvider supplies the documentation panel, whose disposal is tied to this
 * component.
 */
class KtorPluginDetailsPageComponentImpl(featureModel: KtorPluginModel,
                                         private val mySearchListener: LinkListener<Any>,
                                         private val markdownPanelProvider: MarkdownHtmlPanelProvider
) : KtorPluginDetailsPageComponent() {

  /**
   * Reassigned by every showKtorPlugin call; the background documentation task compares its
   * captured model to this field by identity to drop stale results.
   */
  private var featureModel: KtorPluginModel = featureModel

  private val myLoadingIcon: AsyncProcessIcon = AsyncProcessIcon.BigCentered(IdeBundle.message("progress.text.loading"))

  /**
   * Property initializers run in declaration order before the init block, so myPanel, myIconLabel
   * and myNameComponent already exist when init and createButtons use them.
   */
  private val myPanel: OpaquePanel = createPluginPanel()

  private val myIconLabel: JLabel = createIconLabel()

  private val myNameComponent: JEditorPane = createNameComponent()

  /**
   * Stays null until createButtons runs during init; updateButton does nothing while it is null.
   */
  private var myAddButton: AddButton? = null

  private val myVersion: JTextField

  /**
   * This label is never added to the layout; it carries the same text as myVersion only so its
   * preferred width can size that field.
   */
  private val myVersionSize: JLabel

  private val myVendor: LinkPanel

  private val myHomePage: LinkPanel

  private val myHeader: NonOpaquePanel

  private val myDocumentationComponent: MarkdownHtmlPanel

  /**
   * Holds the last HTML given to the documentation panel; starting empty means the first real
   * result is applied, while identical HTML from a later show is skipped.
   */
  private var myDocumentation = ""

  private val flavour: GFMFlavourDescriptor

  /**
   * myHeader must exist before the home page, icon and button column are added to it, and the
   * header goes into myPanel ahead of the separator and documentation.
   */
  init {
    myVersion = createMetricsPanel()
    myVersionSize = createVersionSize()
    myHeader = createHeaderPanel()
    myDocumentationComponent = createDocumentationComponent()
    flavour = GFMFlavourDescriptor()
    myPanel.add(myHeader, KtorVerticalLayout.FILL_HORIZONTAL)

    // Padding of 20 on the left and 15 at the bottom keeps the GitHub link under the header text.
    val homePagePanel = OpaquePanel(KtorVerticalLayout(0), PluginManagerConfigurable.MAIN_BG_COLOR).also {
      it.border = JBUI.Borders.empty(0, 20, 15, 0)
    }
    myHomePage = LinkPanel(homePagePanel, false)
    myHeader.add(homePagePanel, BorderLayout.SOUTH)
    myHeader.add(myIconLabel, BorderLayout.WEST)

    val horizontalLayout = TextHorizontalLayout(JBUIScale.scale(10))
    val linkPanel = NonOpaquePanel(horizontalLayout)
    myVendor = LinkPanel(linkPanel, false, true, null, "fix_label")
    myHeader.add(NonOpaquePanel(KtorVerticalLayout(JBUIScale.scale(5))).also {
      it.add(createButtons(), KtorVerticalLayout.FILL_HORIZONTAL)
      it.add(linkPanel)
      it.add(NonOpaquePanel(horizontalLayout).add(myVersion))
    })
    // The separator sits between header and documentation, and the documentation takes the
    // remaining space through FILL.
    myPanel.add(JSeparator(SwingConstants.HORIZONTAL), KtorVerticalLayout.FILL_HORIZONTAL)
    myPanel.add(myDocumentationComponent.component, KtorVerticalLayout.FILL)
    myPanel.repaint()
  }

  /**
   * Key 0 yields the root page panel; every other key is handled by the superclass.
   */
  override fun create(key: Int): JComponent {
    return when (key) {
      0 -> myPanel
      else -> super.create(key)
    }
  }

  private fun createPluginPanel(): OpaquePanel {
    val panel: OpaquePanel = OpaquePanel(KtorVerticalLayout(0, JBUIScale.scale(32)),
        PluginManagerConfigurable.MAIN_BG_COLOR)
    // The line colour pairs a light and a dark theme value; getBorderInsets reports 15 at the top
    // and 120 at the bottom as padding, independent of the 1-pixel top line.
    panel.border = object : CustomLineBorder(JBColor(0xC5C5C5, 0x515151), JBUI.insetsTop(1)) {
      override fun getBorderInsets(c: Component): Insets {
        return JBUI.insets(15, 0, 120, 0)
      }
    }
    return panel
  }

  private fun createHeaderPanel(): NonOpaquePanel {
    val panel: NonOpaquePanel = NonOpaquePanel(BorderLayout(JBUIScale.scale(20), 0))
    panel.border = JBUI.Borders.empty(0, 20)
    return panel
  }

  private fun createIconLabel(): JLabel {
    val iconLabel: JLabel = JLabel()
    iconLabel.verticalAlignment = SwingConstants.CENTER
    iconLabel.isOpaque = false
    return iconLabel
  }

  /**
   * Creates and stores myAddButton as a side effect, bound to the model passed to the constructor,
   * so it is called once from init.
   */
  private fun createButtons(): BaselinePanel {
    val buttonsPanel = BaselinePanel()
    buttonsPanel.yOffset = JBUIScale.scale(3)
    buttonsPanel.add(myNameComponent)
    myAddButton = AddButton(featureModel)
    buttonsPanel.addButtonComponent(myAddButton!!)
    for (component in buttonsPanel.buttonComponents) {
      component.background = PluginManagerConfigurable.MAIN_BG_COLOR
    }
    return buttonsPanel
  }

  /**
   * A read-only, borderless, transparent text field shows the version like small gray label text
   * while still letting it be selected.
   */
  private fun createMetricsPanel(): JTextField {
    val myVersion = JTextField()
    myVersion.putClientProperty("TextFieldWithoutMargins", true)
    myVersion.isEditable = false
    myVersion.font = StartupUiUtil.labelFont
    PluginManagerConfigurable.setTinyFont(myVersion)
    myVersion.border = null
    myVersion.isOpaque = false
    myVersion.foreground = ListPluginComponent.GRAY_COLOR
    // Collapsing the selection to the caret on focus loss stops the highlight from lingering.
    myVersion.addFocusListener(object : FocusAdapter() {
      override fun focusLost(e: FocusEvent) {
        myVersion.selectionStart = myVersion.caretPosition
        myVersion.selectionEnd = myVersion.caretPosition
      }
    })
    return myVersion
  }

  private fun createVersionSize(): JLabel {
    val versionSize = JLabel()
    versionSize.setFont(StartupUiUtil.getLabelFont())
    PluginManagerConfigurable.setTinyFont(versionSize)
    return versionSize
  }

  private fun createDocumentationComponent(): MarkdownHtmlPanel {
    val panel: MarkdownHtmlPanel = markdownPanelProvider.createHtmlPanel()
    // Only the extended panel type accepts the DO_NOT_USE_LINK_OPENER flag, so other panels are
    // left as created.
    if (panel is MarkdownHtmlPanelEx) {
      panel.putUserData<Boolean>(MarkdownHtmlPanelEx.DO_NOT_USE_LINK_OPENER, true)
    }
    // Registering the panel as a child of this component disposes it along with the page.
    Disposer.register(this, panel)
    return panel
  }

  /**
   * A null model returns early and leaves the previous plugin on screen; multiSelection is
   * ignored.
   */
  override fun showKtorPlugin(pluginModel: KtorPluginModel?, multiSelection: Boolean) {
    if (pluginModel == null) {
      return
    }
    showKtorPlugin(pluginModel)
  }

  private fun showKtorPlugin(pluginModel: KtorPluginModel) {
    this.featureModel = pluginModel
    showKtorPlugin()
    select(0, true)
  }

  /** Shows all the plugin data in the component itself. */
  private fun showKtorPlugin() {
    myNameComponent.text = "<html><span>" + featureModel.name + "</span></html>"
    updateIcon()
    updateButton()
    myVersion.text = featureModel.version
    myVersionSize.text = featureModel.version
    // Width is the measured label width plus 4 scaled pixels, e.g. 40 becomes 44 at 100% scale;
    // the field's own height is kept.
    myVersion.preferredSize = Dimension(myVersionSize.getPreferredSize().width + JBUIScale.scale(4),
        myVersion.getPreferredSize().height)
    myVersion.isVisible = !featureModel.version.isBlank()

    // Trimmed vendor text that is blank hides the link; otherwise a click sends the VENDOR search
    // keyword plus the vendor, wrapped in double quotes when it contains a space, so a name with a
    // space stays one search term.
    val vendor = featureModel.vendor.trim()
    if (vendor.isBlank()) {
      myVendor.hide()
    } else {
      myVendor.show(vendor) {
        val value = KtorSearchWords.VENDOR.value
        val stringVendor = if (vendor.indexOf(' ') == -1) {
          vendor
        } else {
          StringUtil.wrapWithDoubleQuote(vendor)
        }
        mySearchListener.linkSelected(null, value + stringVendor)
      }
    }

    // The GitHub link appears only for a non-null repo URL and opens it in the browser.
    val githubRepo = featureModel.githubRepo
    if (githubRepo != null) {
      myHomePage.show(KtorStarterBundle.message("ktor.plugins.configurable.github.link")) {
        BrowserUtil.browse(githubRepo)
      }
    } else {
      myHomePage.hide()
    }
    // Captures the model so the background task converts, and later checks, the plugin requested
    // here even if the selection changes meanwhile.
    val shownModel = featureModel
    ApplicationManager.getApplication().executeOnPooledThread {
      val documentationMD = shownModel.documentationMarkdownString
      val documentation = markdownToHtml(shownModel.id, documentationMD)

      SwingUtilities.invokeLater {
        // When another plugin was selected meanwhile, or the same documentation text is shown
        // again, setHtml and the relayout are skipped.
        if (shownModel === featureModel && documentation != myDocumentation) {
          myDocumentation = documentation
          myDocumentationComponent.setHtml(myDocumentation, 0)
          // The panel height minus the header height gives the documentation height, e.g. 600
          // minus 150 gives 450; the width of 0 leaves width to the layout.
          myDocumentationComponent.component.preferredSize.height = myPanel.getSize().height - myHeader
              .getSize().height
          myDocumentationComponent.component.preferredSize = Dimension(0,
              myPanel.getSize().height - myHeader.getSize().height)
          fullRepaint()
        }
      }
    }
    // Runs apart from the documentation task: it flushes pending UI events, then re-lays out the
    // header changes made above.
    ApplicationManager.getApplication().invokeLater {
      IdeEventQueue.getInstance().flushQueue()
      fullRepaint()
    }
  }

  private fun updateButton() {
    if (myAddButton != null) {
      myAddButton!!.changeModel(featureModel)
    }
  }

  /**
   * Parses with the Markdown plugin's flavour and builds a link map for reference links. It takes
   * the GFM HTML providers and swaps in a code-fence provider backed by a cache collector keyed to
   * a DummyFile for this plugin id, so fenced code renders through MarkdownUtil.
   */
  private fun markdownToHtml(featureId: String, md: String): String {
    val parsedTree = MarkdownParser(MarkdownParserManager.FLAVOUR).buildMarkdownTreeFromString(md)
    val linkMap = LinkMap.buildLinkMap(parsedTree, md)
    val files = MarkdownCodeFencePluginCacheCollector(DummyFile(featureId))
    val providers = flavour.createHtmlGeneratingProviders(linkMap, null).toMutableMap()
    providers.put(MarkdownElementTypes.CODE_FENCE, MarkdownUtil.createCodeFenceProvider(null, null, files))
    return HtmlGenerator(md, parsedTree, providers, true).generateHtml()
  }

  /**
   * The icon starts enabled or disabled from the model's selected flag, and the onSelect and
   * onUnselect callbacks keep it in step afterwards.
   */
  private fun updateIcon() {
    myIconLabel.setEnabled(featureModel.selected)
    myIconLabel.icon = featureModel.icon
    myIconLabel.disabledIcon = featureModel.disabledIcon
    featureModel.onSelect {
      myIconLabel.isEnabled = true
      myIconLabel.repaint()
    }
    featureModel.onUnselect {
      myIconLabel.isEnabled = false
      myIconLabel.repaint()
    }
  }

  /**
   * Layout runs first so children have bounds before revalidate and repaint.
   */
  private fun fullRepaint() {
    doLayout()
    revalidate()
    repaint()
  }

  /**
   * The loading icon is placed after each layout so it follows size changes.
   */
  override fun doLayout() {
    super.doLayout()
    updateIconLocation()
  }

  /**
   * It is also repositioned after every paint.
   */
  override fun paint(g: Graphics) {
    super.paint(g)
    updateIconLocation()
  }

  /** Updates the loading icon location. */
  private fun updateIconLocation() {
    if (myLoadingIcon.isVisible) {
      myLoadingIcon.updateLocation(this)
    }
  }

  companion object {
    /**
     * Builds the bold 25-point plugin name as a label-styled JEditorPane with an empty caret, so
     * HTML text shows without a visible cursor.
     */
    private fun createNameComponent(): JEditorPane {
      val nameComponent: JEditorPane = object : JEditorPane() {
        var myBaselineComponent: JLabel? = null

        // Baseline comes from a lazily created JLabel with the same font and current text,
        // measured at its preferred size, so BaselinePanel can line the name up with the button.
        override fun getBaseline(width: Int, height: Int): Int {
          if (myBaselineComponent == null) {
            myBaselineComponent = JLabel()
            myBaselineComponent!!.font = getFont()
          }
          myBaselineComponent!!.text = getText()
          val size: Dimension = myBaselineComponent!!.getPreferredSize()
          return myBaselineComponent!!.getBaseline(size.width, size.height)
        }
      }
      UIUtil.convertToLabel(nameComponent)
      nameComponent.caret = EmptyCaret.INSTANCE
      val font = nameComponent.font
      if (font != null) {
        nameComponent.font = font.deriveFont(Font.BOLD, 25f)
      }
      return nameComponent
    }
  }
}
