package io.ktor.ide.initializr.plugins

import io.ktor.ide.initializr.json.KtorPluginSearchResult
import java.awt.LayoutManager
import javax.swing.JProgressBar

/**
 * A list of plugin rows that shows a running progress bar above them until [stopLoading].
 */
class KtorPluginsGroupComponentWithProgress(
    layout: LayoutManager,
    eventHandler: KtorPluginEventHandler,
    factory: (KtorPluginSearchResult) -> ListKtorPluginComponent
) : KtorPluginsGroupComponent(layout, eventHandler, factory) {
    private var progress: JProgressBar? = JProgressBar().also {
        it.isIndeterminate = true
        add(it)
    }

    fun stopLoading() {
        progress?.let { remove(it) }
        progress = null
        revalidate()
        repaint()
    }
}
