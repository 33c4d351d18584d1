/*
 * Looks up the Ktor plugin among the installed plugins on first access, then exposes its id and
 * version, and whether the build is a snapshot.
 */
package io.ktor.ide.updates

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.internal.statistic.utils.PluginInfo
import com.intellij.internal.statistic.utils.getPluginInfoById
import com.intellij.openapi.extensions.PluginId

object KtorIdePlugin {
    val id: PluginId = PluginId.getId("intellij.ktor")
    val version: String
    val isSnapshot: Boolean

    val pluginInfo: PluginInfo
        get() = getPluginInfoById(id)

    init {
        // If no plugin has this id, initialisation fails with an error that lists all plugins.
        val ktorPlugin = PluginManagerCore.getPlugins().firstOrNull { plugin ->
            plugin.pluginId == id
        } ?: error("Ktor plugin not found above the active plugins: ${PluginManagerCore.getPlugins().contentToString()}")

        version = ktorPlugin.version
        // A version such as "1.0-SNAPSHOT", or exactly "@snapshot@", counts as a snapshot.
        isSnapshot = version == "@snapshot@" || version.contains("-SNAPSHOT")
    }
}
