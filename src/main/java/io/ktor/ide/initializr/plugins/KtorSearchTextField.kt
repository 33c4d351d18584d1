package io.ktor.ide.initializr.plugins

import com.intellij.ide.plugins.newui.PluginSearchTextField

/**
 * The plugin step's search field: asking it for its popup shows the step's search popup.
 */
class KtorSearchTextField(private val panel: KtorPluginsStepPanel) : PluginSearchTextField() {
    override fun showPopup() {
        panel.showSearchPopup()
    }
}
