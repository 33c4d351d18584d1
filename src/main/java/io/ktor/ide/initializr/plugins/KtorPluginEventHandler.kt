package io.ktor.ide.initializr.plugins

import com.intellij.openapi.actionSystem.CustomShortcutSet
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent

/**
 * Handles the mouse and keys of the rows of one plugin list.
 */
abstract class KtorPluginEventHandler {
    /** The list whose rows this handler handles. */
    protected var group: KtorPluginsGroupComponent? = null

    fun connect(group: KtorPluginsGroupComponent) {
        this.group = group
    }

    /** Handles the mouse and keys of a row that the list has just added. */
    abstract fun add(component: ListKtorPluginComponent)

    /** Selects the list's first row and gives it the focus. */
    fun focusFirst() {
        val first = group?.rows()?.firstOrNull() ?: return
        group!!.setSelection(listOf(first))
        first.requestFocusInWindow()
    }

    companion object {
        /** Runs [action] when one of [shortcuts] is pressed anywhere in the window of [component]. */
        fun addGlobalAction(component: JComponent, shortcuts: CustomShortcutSet, action: Runnable) {
            val name = "ktor.global.action $shortcuts"
            for (keyStroke in shortcuts.keyStrokes) {
                component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, name)
            }
            component.actionMap.put(name, object : AbstractAction() {
                override fun actionPerformed(e: ActionEvent) = action.run()
            })
        }
    }
}
