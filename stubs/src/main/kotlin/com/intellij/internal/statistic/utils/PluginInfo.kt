// Stand-in for the IDE's usage-statistics view of a plugin: its id.
package com.intellij.internal.statistic.utils

import com.intellij.openapi.extensions.PluginId

class PluginInfo(val id: String?)

fun getPluginInfoById(pluginId: PluginId?): PluginInfo = PluginInfo(pluginId?.idString)
