package io.ktor.ide.initializr.plugins

import com.intellij.ide.plugins.PluginManagerConfigurable
import io.ktor.ide.initializr.json.KtorPluginSearchResult
import java.awt.LayoutManager
import java.util.function.Consumer
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A list of plugin rows under their group titles, each row made by [factory] and handed to the
 * event handler. One or more rows may be selected; each change of the selection is told to the
 * selection listener.
 */
open class KtorPluginsGroupComponent(
    layout: LayoutManager,
    private val myEventHandler: KtorPluginEventHandler,
    private val factory: (KtorPluginSearchResult) -> ListKtorPluginComponent
) : JPanel(layout) {
    private val groups = mutableListOf<KtorPluginsGroup>()
    private var selectionListener: Consumer<KtorPluginsGroupComponent?>? = null

    init {
        background = PluginManagerConfigurable.MAIN_BG_COLOR
        myEventHandler.connect(this)
    }

    fun getMyEventHandler(): KtorPluginEventHandler = myEventHandler

    fun setSelectionListener(listener: Consumer<KtorPluginsGroupComponent?>) {
        selectionListener = listener
    }

    /** Adds the group's title, with its number of plugins, and a row for each of its plugins. */
    fun addGroup(group: KtorPluginsGroup) {
        val titleLabel = JLabel().also { it.border = BorderFactory.createEmptyBorder(10, 10, 4, 10) }
        group.titleLabel = titleLabel
        group.titleWithCount()
        add(titleLabel)
        val ui = UIKtorPluginGroup()
        ui.panel = titleLabel
        for (feature in group.elements) {
            val component = factory(feature)
            ui.features.add(component)
            add(component)
            myEventHandler.add(component)
        }
        group.ui = ui
        groups.add(group)
    }

    /** The rows of all groups, top to bottom. */
    fun rows(): List<ListKtorPluginComponent> = groups.flatMap { it.ui!!.features }

    fun getSelection(): MutableList<ListKtorPluginComponent> = rows().filter { it.isSelected }.toMutableList()

    fun setSelection(components: List<ListKtorPluginComponent>) {
        rows().forEach { it.isSelected = it in components }
        components.firstOrNull()?.let { scrollRectToVisible(it.bounds) }
        selectionListener?.accept(this)
    }

    /** Selects the first row, if there is one. */
    fun initialSelection() {
        rows().firstOrNull()?.let { setSelection(listOf(it)) }
    }

    /** Removes all groups and rows. */
    fun clear() {
        removeAll()
        groups.clear()
        revalidate()
        repaint()
    }
}
