// Stand-in for the IDE's usage-statistics view of a plugin.
package com.intellij.internal.statistic.utils

import com.intellij.openapi.extensions.PluginId

class PluginInfo

fun getPluginInfoById(pluginId: PluginId?): PluginInfo = PluginInfo()
