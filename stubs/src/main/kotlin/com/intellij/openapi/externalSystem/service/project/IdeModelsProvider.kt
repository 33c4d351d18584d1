// Stand-in for the IDE's view of the project's modules during an import.
package com.intellij.openapi.externalSystem.service.project

import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil

class IdeModelsProvider(private val project: Project) {
    val modules get() = ProjectUtil.getModules(project)

    /** The module named as the data's IDE module; null if none. */
    fun findIdeModule(data: ModuleData) = modules.firstOrNull { it.name == data.internalName }
}
