// Stand-in for the IDE's extension point name: its extensions are the classes that plugin.xml registers under it.
package com.intellij.openapi.extensions

import host.PluginDescriptor

class ExtensionPointName<T : Any>(val name: String) {
    /** One instance per registration (tag `name`, or its last parts under the group's namespace), created once. */
    val extensionList: List<T> by lazy {
        PluginDescriptor.extensions.filter { name == it.tag || name.endsWith("." + it.tag) }
            .mapNotNull { PluginDescriptor.instantiate<T>(it["implementation"]!!) }
    }
}
