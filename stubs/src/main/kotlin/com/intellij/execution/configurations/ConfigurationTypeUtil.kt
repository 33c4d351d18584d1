// Stand-in for the IDE's lookup of run configuration types: the one instance of each registered in plugin.xml.
package com.intellij.execution.configurations

import host.PluginDescriptor

object ConfigurationTypeUtil {
    private val instances = mutableMapOf<Class<*>, ConfigurationType>()

    @Synchronized
    fun <T : ConfigurationType> findConfigurationType(type: Class<T>): T = type.cast(instances.getOrPut(type) {
        check(PluginDescriptor.extensions("configurationType").any { it["implementation"] == type.name }) { "${type.name} is not registered in plugin.xml" }
        PluginDescriptor.instantiate<T>(type.name)!!
    })
}
