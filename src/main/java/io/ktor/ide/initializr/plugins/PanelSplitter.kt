package io.ktor.ide.initializr.plugins

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSplitPane

/**
 * The plugin step's two panes side by side, the list on the left and the details page on the right,
 * with a divider the user can move.
 */
class PanelSplitter : JPanel(BorderLayout()) {
    private val splitPane = JSplitPane(JSplitPane.HORIZONTAL_SPLIT).also {
        it.resizeWeight = 0.5
        it.border = null
    }

    init {
        add(splitPane)
    }

    fun setFirstComponent(component: JComponent?) {
        splitPane.leftComponent = component
    }

    fun setSecondComponent(component: JComponent?) {
        splitPane.rightComponent = component
    }
}
