/*
 * After a Gradle import succeeds, creates a Ktor run configuration for each imported module that
 * carries a main class name. The name comes from copyable user data attached to the module node
 * during resolution. The matching IDE module is looked up, preferring the main source set, and
 * creation is delegated to KtorRunConfigurationService.
 */
package io.ktor.ide.run.gradle

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.service.project.IdeModelsProvider
import com.intellij.openapi.externalSystem.service.project.manage.AbstractProjectDataService
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project

import io.ktor.ide.run.KtorRunConfigurationService

import org.jetbrains.plugins.gradle.model.data.GradleSourceSetData

class KtorGradleProjectDataService :
    AbstractProjectDataService<ModuleData, Void>() {

    override fun getTargetDataKey(): Key<ModuleData> = ProjectKeys.MODULE

    override fun onSuccessImport(
        imported: Collection<DataNode<ModuleData>>,
        projectData: ProjectData?,
        project: Project,
        modelsProvider: IdeModelsProvider
    ) {
        for (dataNode in imported) {
            // Modules without a stored main class name are skipped, so they get no run
            // configuration.
            val mainClassName = dataNode.getCopyableUserData(KTOR_MAIN_CLASS_NAME_KEY) ?: continue
            val targetModuleNode = dataNode.getTargetModuleNode()
            // If no IDE module matches the chosen node, only this module is skipped and the loop
            // continues.
            val module = modelsProvider.findIdeModule(targetModuleNode.data) ?: continue
            val runConfigurationService = KtorRunConfigurationService.getInstance(project)
            runConfigurationService.createRunConfiguration(module, mainClassName)
        }
    }

    // Prefers the "main" source set child module, falling back to the module node itself.
    private fun DataNode<ModuleData>.getTargetModuleNode(): DataNode<out ModuleData> {
        // For a module node with id "app", this builds "app:main" and matches it against the ids
        // of source set children.
        val mainSourceSetId = data.id + ":main"
        return ExternalSystemApiUtil.findChild(this, GradleSourceSetData.KEY) {
            mainSourceSetId == it.data.id
        } ?: this
    }
}
