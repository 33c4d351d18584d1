// Stand-in for the markdown plugin's preview panel: a Swing HTML pane whose links open in the browser unless it is told not to.
package org.intellij.plugins.markdown.ui.preview

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.util.UserDataHolderBase
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JScrollPane
import javax.swing.event.HyperlinkEvent

/**
 * Each panel is a new read-only pane in a scroll pane. setHtml replaces its whole text and moves
 * the vertical scroll bar to the offset, and dispose does nothing.
 */
class SwingHtmlPanelProvider : MarkdownHtmlPanelProvider() {
    override val providerInfo = INFO
    override val isAvailable = AvailabilityInfo.AVAILABLE

    override fun createHtmlPanel(): MarkdownHtmlPanel = Panel()

    private class Panel : UserDataHolderBase(), MarkdownHtmlPanelEx {
        private val pane = JEditorPane("text/html", "").apply { isEditable = false }
        private val scrollPane = JScrollPane(pane)

        init {
            pane.addHyperlinkListener { e ->
                if (e.eventType == HyperlinkEvent.EventType.ACTIVATED && getUserData(MarkdownHtmlPanelEx.DO_NOT_USE_LINK_OPENER) != true) {
                    BrowserUtil.browse(e.url?.toString() ?: e.description)
                }
            }
        }

        override fun getComponent(): JComponent = scrollPane

        override fun setHtml(html: String, initialScrollOffset: Int) {
            pane.text = html
            scrollPane.verticalScrollBar.value = initialScrollOffset
        }

        override fun dispose() {}
    }

    companion object {
        val INFO = ProviderInfo("Swing")
    }
}
