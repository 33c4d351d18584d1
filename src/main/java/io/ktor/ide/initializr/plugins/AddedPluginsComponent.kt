package io.ktor.ide.initializr.plugins

import com.intellij.ide.plugins.newui.PluginSearchTextField
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.panels.NonOpaquePanel
import io.ktor.ide.KtorStarterBundle
import java.awt.FlowLayout

/**
 * The number of plugins added to the new project, under the search field. Clicking it types the
 * search for the added plugins into the field.
 */
class AddedPluginsComponent(
    private var count: Int,
    searchField: PluginSearchTextField
) : NonOpaquePanel(FlowLayout(FlowLayout.LEFT)) {
    private val link = LinkLabel<Any>("", null)

    init {
        link.setListener({ _, _ -> searchField.textEditor.text = KtorSearchWords.ADDED.value + "true" }, null)
        add(link)
        updateText()
    }

    fun addPlugin() {
        count++
        updateText()
    }

    fun removePlugin() {
        count--
        updateText()
    }

    private fun updateText() {
        link.text = KtorStarterBundle.message("ktor.plugins.added", count)
    }
}
