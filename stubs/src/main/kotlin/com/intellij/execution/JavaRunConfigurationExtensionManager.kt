// Stand-in for the IDE's Java run configuration extensions: none is installed here, so they add nothing.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration
import org.jdom.Element

class JavaRunConfigurationExtensionManager {
    fun readExternal(configuration: RunConfiguration, element: Element) {}

    fun writeExternal(configuration: RunConfiguration, element: Element) {}

    companion object {
        val instance = JavaRunConfigurationExtensionManager()

        fun checkConfigurationIsValid(configuration: RunConfiguration) {}
    }
}
