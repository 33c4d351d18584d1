// Stand-in for the markdown plugin's preview panel providers: the stand-in host has one, a Swing HTML pane.
package org.intellij.plugins.markdown.ui.preview

abstract class MarkdownHtmlPanelProvider {
    abstract val providerInfo: ProviderInfo
    abstract val isAvailable: AvailabilityInfo

    abstract fun createHtmlPanel(): MarkdownHtmlPanel

    enum class AvailabilityInfo { AVAILABLE }

    data class ProviderInfo(val name: String)

    companion object {
        fun getProviders(): List<MarkdownHtmlPanelProvider> = listOf(SwingHtmlPanelProvider())

        fun createFromInfo(providerInfo: ProviderInfo): MarkdownHtmlPanelProvider =
            getProviders().first { it.providerInfo == providerInfo }
    }
}
