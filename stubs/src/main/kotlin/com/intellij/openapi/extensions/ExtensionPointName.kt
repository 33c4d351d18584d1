// Stand-in for the IDE's extension point: its extensions are those plugin.xml registers under its name (the
// `com.intellij.` namespace left out), each created once from its `implementation` class.
package com.intellij.openapi.extensions

import host.PluginDescriptor

class ExtensionPointName<T : Any>(val name: String) {
    val extensionList: List<T> by lazy {
        PluginDescriptor.extensions(name.removePrefix("com.intellij.")).mapNotNull { PluginDescriptor.instantiate<T>(it["implementation"]!!) }
    }
}
