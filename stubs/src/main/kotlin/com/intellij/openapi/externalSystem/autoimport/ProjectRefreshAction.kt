// Stand-in for the IDE's refresh of a project from its build files: each module's libraries are read again from
// the dependencies its build file declares, the project's roots count as changed, and then the listeners of
// finished imports are told.
package com.intellij.openapi.externalSystem.autoimport

import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ProjectRootManager

class ProjectRefreshAction {
    companion object Manager {
        fun refreshProject(project: Project) {
            for (module in ProjectUtil.getModules(project)) {
                module.libraries = DependencyModifierService.getInstance(project).declaredDependencies(module)
                    .map { it.coordinates }.filter { it.version != null }
                    .map { "${it.groupId}:${it.artifactId}:${it.version}" }
            }
            ProjectRootManager.getInstance(project).incModificationCount()
            project.messageBus.syncPublisher(ProjectDataImportListener.TOPIC).onImportFinished(project.name)
        }
    }
}
