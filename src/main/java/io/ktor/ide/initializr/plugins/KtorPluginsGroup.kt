/*
 * Holds a titled list of plugins kept sorted by name, and shows that title with the element count
 * on an optional label.
 */
package io.ktor.ide.initializr.plugins

import io.ktor.ide.initializr.json.KtorPluginSearchResult
import javax.swing.JLabel

class KtorPluginsGroup(
    val groupTitle: String,
    var elements: MutableList<KtorPluginSearchResult> = mutableListOf()
) {
    var title: String? = null
    var titleLabel: JLabel? = null
    var ui: UIKtorPluginGroup? = null

    fun addWithIndex(feature: KtorPluginSearchResult): Int {
        elements += feature
        // The sort is stable, and indexOf returns the first equal element, so for a duplicate the
        // index returned can be that of an earlier copy.
        elements.sortBy { it.name }
        return elements.indexOf(feature)
    }

    fun titleWithCount() {
        // For example, "Security" with 3 elements gives "Security (3)". The label changes only if
        // titleLabel is set.
        title = "$groupTitle (${elements.size})"
        updateTitle()
    }

    protected fun updateTitle() {
        titleLabel?.text = title
    }
}
