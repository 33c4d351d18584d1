// Stand-in for the IDE's listed run configuration: the configuration under its name.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration

class RunnerAndConfigurationSettings(val configuration: RunConfiguration) {
    var name: String?
        get() = configuration.name
        set(name) {
            configuration.name = name
        }
}
