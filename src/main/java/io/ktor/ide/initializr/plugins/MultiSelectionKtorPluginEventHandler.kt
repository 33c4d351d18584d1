package io.ktor.ide.initializr.plugins

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

/**
 * Character codes 65 through 90, one per uppercase Latin letter, as Ints rather than Chars.
 */
private val LETTER_KEYS = ('A'.toInt()..'Z'.toInt()).toList()

/**
 * The rows of a list in which several plugins may be selected: a click selects a row and
 * Ctrl/Cmd-click adds it to the selection or takes it out; a double click, or Space, adds the
 * selected plugins to the project or removes them; Up and Down move the selection, and a letter
 * selects the next plugin whose name starts with it. When the search shows a filter on added
 * plugins, it is run again after such a change.
 */
class MultiSelectionKtorPluginEventHandler : KtorPluginEventHandler() {
    private var searchPanel: KtorSearchResultPanel? = null

    fun setSearchPanel(panel: KtorSearchResultPanel?) {
        searchPanel = panel
    }

    override fun add(component: ListKtorPluginComponent) {
        component.isFocusable = true
        component.addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                val group = group ?: return
                component.requestFocusInWindow()
                val selection = group.getSelection()
                if (e.isControlDown || e.isMetaDown) {
                    if (!selection.remove(component)) selection.add(component)
                    group.setSelection(selection)
                } else {
                    group.setSelection(listOf(component))
                }
                if (e.clickCount == 2) changeSelection(listOf(component))
            }
        })
        component.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                val group = group ?: return
                val rows = group.rows()
                val index = rows.indexOf(component)
                val next = when (e.keyCode) {
                    KeyEvent.VK_UP -> rows.getOrNull(index - 1)
                    KeyEvent.VK_DOWN -> rows.getOrNull(index + 1)
                    in LETTER_KEYS -> (rows.drop(index + 1) + rows.take(index + 1))
                        .firstOrNull { it.featureModel.name.uppercase().startsWith(e.keyCode.toChar()) }
                    KeyEvent.VK_SPACE -> null.also { changeSelection(group.getSelection()) }
                    else -> null
                } ?: return
                group.setSelection(listOf(next))
                next.requestFocusInWindow()
            }
        })
    }

    private fun changeSelection(components: List<ListKtorPluginComponent>) {
        components.forEach { it.featureModel.changeSelection() }
        val panel = searchPanel ?: return
        if (!panel.isEmpty() && KtorSearchWords.ADDED.value in panel.getQuery()) {
            panel.setQuery(panel.getQuery())
        }
    }
}
