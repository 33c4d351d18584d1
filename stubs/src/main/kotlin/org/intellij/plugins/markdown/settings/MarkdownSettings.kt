// Stand-in for the markdown plugin's settings: the chosen preview panel provider, kept in memory.
package org.intellij.plugins.markdown.settings

import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanelProvider
import org.intellij.plugins.markdown.ui.preview.SwingHtmlPanelProvider

class MarkdownSettings {
    var previewPanelProviderInfo: MarkdownHtmlPanelProvider.ProviderInfo = defaultProviderInfo

    companion object {
        val defaultProviderInfo: MarkdownHtmlPanelProvider.ProviderInfo get() = SwingHtmlPanelProvider.INFO

        private val forDefaultProject by lazy { MarkdownSettings() }

        fun getInstanceForDefaultProject(): MarkdownSettings = forDefaultProject
    }
}
