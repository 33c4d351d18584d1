/*
 * Holds a panel and its plugin rows. findComponent scans the rows in order and returns the first
 * whose featureId equals the result's id, or null if none does.
 */
package io.ktor.ide.initializr.plugins

import io.ktor.ide.initializr.json.KtorPluginSearchResult
import java.awt.Component

class UIKtorPluginGroup {
    var panel: Component? = null
    var features: MutableList<ListKtorPluginComponent> = mutableListOf()

    fun findComponent(feature: KtorPluginSearchResult): ListKtorPluginComponent? {
        for (component in features) {
            if (component.featureId == feature.id) return component
        }
        return null
    }
}
