// Stand-in for the IDE's registry: the JVM system property of a key, else its default in plugin.xml.
package com.intellij.openapi.util.registry

import host.PluginDescriptor

object Registry {
    fun stringValue(key: String): String = System.getProperty(key)
        ?: PluginDescriptor.extensions("registryKey").firstOrNull { it["key"] == key }?.get("defaultValue")
        ?: error("Registry key $key is not declared in plugin.xml")
}
