package io.ktor.ide.initializr.plugins

import com.intellij.ide.plugins.MultiPanel
import com.intellij.openapi.Disposable

/**
 * The plugin step's details page: cards showing one plugin, disposed together with the step.
 */
abstract class KtorPluginDetailsPageComponent : MultiPanel(), Disposable {
    /**
     * Shows the plugin; a null model with multiSelection set stands for several selected plugins.
     */
    abstract fun showKtorPlugin(pluginModel: KtorPluginModel?, multiSelection: Boolean)

    override fun dispose() {}
}
