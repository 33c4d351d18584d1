// Stand-in for the IDE's settings dialog: the project settings page that plugin.xml registers for the class, shown
// as the host start shows one.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project
import host.PluginDescriptor
import host.showSettings

class ShowSettingsUtil private constructor() {
    fun <T : Configurable> showSettingsDialog(project: Project, configurableClass: Class<T>) {
        val page = PluginDescriptor.extensions("projectConfigurable").firstOrNull { it["instance"] == configurableClass.name }
        page?.get("id")?.let { showSettings(project, it) }
    }

    companion object {
        fun getInstance() = ShowSettingsUtil()
    }
}
