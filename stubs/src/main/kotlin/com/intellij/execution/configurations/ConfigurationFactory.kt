// Stand-in for the IDE's maker of run configurations of one type.
package com.intellij.execution.configurations

import com.intellij.openapi.project.Project

abstract class ConfigurationFactory protected constructor(val type: ConfigurationType) {
    abstract fun createConfiguration(project: Project, name: String): RunConfiguration
}
