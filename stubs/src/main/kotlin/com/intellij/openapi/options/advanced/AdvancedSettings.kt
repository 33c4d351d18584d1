// Stand-in for the IDE's advanced settings: the JVM system property of a setting's id, else its default in plugin.xml.
package com.intellij.openapi.options.advanced

import host.PluginDescriptor

object AdvancedSettings {
    fun getBoolean(id: String): Boolean = (System.getProperty(id)
        ?: PluginDescriptor.extensions("advancedSetting").firstOrNull { it["id"] == id }?.get("default")
        ?: error("Advanced setting $id is not declared in plugin.xml")).toBoolean()
}
