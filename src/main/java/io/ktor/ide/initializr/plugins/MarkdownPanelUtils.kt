/*
 * Picks the Markdown preview panel provider named in the settings when it reports AVAILABLE.
 * Otherwise it resets the settings to the default provider info and returns the first registered
 * provider that is available.
 */
package io.ktor.ide.initializr.plugins

import com.intellij.util.containers.ContainerUtil
import org.intellij.plugins.markdown.settings.MarkdownSettings
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanelProvider
import java.util.Objects

internal fun retrievePanelProvider(settings: MarkdownSettings): MarkdownHtmlPanelProvider {
    val providerInfo = settings.previewPanelProviderInfo
    var provider: MarkdownHtmlPanelProvider = MarkdownHtmlPanelProvider.createFromInfo(providerInfo)

    if (provider.isAvailable != MarkdownHtmlPanelProvider.AvailabilityInfo.AVAILABLE) {
        settings.previewPanelProviderInfo = MarkdownSettings.defaultProviderInfo
        val allProviders = MarkdownHtmlPanelProvider.getProviders()
        // requireNonNull throws a NullPointerException when no registered provider reports
        // AVAILABLE.
        provider = Objects.requireNonNull(
            ContainerUtil.find(allProviders) { p -> p.isAvailable == MarkdownHtmlPanelProvider.AvailabilityInfo.AVAILABLE }
        )
    }
    return provider
}
