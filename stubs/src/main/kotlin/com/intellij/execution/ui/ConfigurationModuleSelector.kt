// Stand-in for the IDE's module choice of a run configuration editor, over a modules combo box.
package com.intellij.execution.ui

import com.intellij.application.options.ModulesCombo
import com.intellij.execution.configurations.JavaRunConfigurationModule
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

open class ConfigurationModuleSelector(private val project: Project, private val modulesCombo: ModulesCombo) {
    open fun isModuleAccepted(module: Module) = true

    val module: Module? get() = modulesCombo.selectedModule

    /** The class found from the chosen module. */
    fun findClass(className: String?) = JavaRunConfigurationModule(project, true).also { it.module = module }.findClass(className)
}
