// Stand-in for the IDE's extension point name: the extensions that plugin.xml registers under that qualified name
// (an extension's namespace and tag), created once, on first request.
// The host's own extensions of a point, where it has some, follow them.
package com.intellij.openapi.extensions

import host.PluginDescriptor

class ExtensionPointName<T : Any>(private val name: String) {
    private var hostExtensions: () -> List<T> = { emptyList() }

    constructor(name: String, hostExtensions: () -> List<T>) : this(name) {
        this.hostExtensions = hostExtensions
    }

    val extensionList: List<T> by lazy {
        PluginDescriptor.extensions.filter { "${it.namespace}.${it.tag}" == name }
            .mapNotNull { PluginDescriptor.instantiate<T>(it["implementation"]!!) } + hostExtensions()
    }
}
