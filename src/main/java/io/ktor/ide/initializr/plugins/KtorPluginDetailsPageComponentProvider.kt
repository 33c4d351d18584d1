package io.ktor.ide.initializr.plugins

import com.intellij.ui.components.labels.LinkListener
import io.ktor.ide.initializr.plugins.markdown.KtorPluginDetailsPageComponentImpl
import org.intellij.plugins.markdown.settings.MarkdownSettings

/**
 * Builds the plugin step's details page; it renders the documentation in the markdown preview panel
 * that the markdown settings choose.
 */
object KtorPluginDetailsPageComponentProvider {
    fun createComponent(featureModel: KtorPluginModel, searchListener: LinkListener<Any>): KtorPluginDetailsPageComponent {
        val panelProvider = retrievePanelProvider(MarkdownSettings.getInstanceForDefaultProject())
        return KtorPluginDetailsPageComponentImpl(featureModel, searchListener, panelProvider)
    }
}
