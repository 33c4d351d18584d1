/*
 * After a Maven import, runs the Ktor OpenAPI handlers and creates Ktor run configurations for
 * changed Maven projects that depend on ktor-server-core-jvm. For each such project, the first
 * module whose type contains main code is chosen. The main class name is resolved in a callback
 * from the "main.class" property in the project's POM model.
 */
package io.ktor.ide.run.maven

import com.intellij.openapi.project.Project

import io.ktor.ide.reimport.KtorOpenApiUpdaterService
import io.ktor.ide.run.KtorRunConfigurationService

import org.jetbrains.idea.maven.dom.MavenDomProjectProcessorUtils
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.importing.MavenAfterImportConfigurator
import org.jetbrains.idea.maven.importing.hasChanges
import org.jetbrains.idea.maven.project.MavenProject

private const val MAIN_CLASS_PROPERTY = "main.class"

class KtorMavenAfterImportConfigurator : MavenAfterImportConfigurator {
    private fun isApplicable(mavenProject: MavenProject): Boolean {
        return mavenProject.hasDependency("io.ktor", "ktor-server-core-jvm")
    }

    override fun afterImport(context: MavenAfterImportConfigurator.Context) {
        // The handlers run on every import, before the changed-project filtering below.
        KtorOpenApiUpdaterService.iterateOverHandlers(context.project) { it.handle() }
        val runConfigurationService = KtorRunConfigurationService.getInstance(context.project)
        context.mavenProjectsWithModules
            .filter { it.hasChanges() }
            .filter { isApplicable(it.mavenProject) }
            .forEach { mavenProjectWithModules ->
                val moduleWithMain = mavenProjectWithModules.modules.firstOrNull { it.type.containsMain }
                // Projects with no module containing main code get no run configuration.
                val module = moduleWithMain?.module ?: return@forEach
                runConfigurationService.createRunConfiguration(module) { project ->
                    findMainClassName(project, mavenProjectWithModules.mavenProject)
                }
            }
    }

    private fun findMainClassName(project: Project, mavenProject: MavenProject): String? {
        // Returns null when the POM has no DOM model or the property is not found, so the callback
        // then yields null.
        val mavenDomProjectModel = MavenDomUtil.getMavenDomProjectModel(project, mavenProject.file)
            ?: return null
        val mainClassPropertyTag = MavenDomProjectProcessorUtils.searchProperty(
            MAIN_CLASS_PROPERTY,
            mavenDomProjectModel,
            project
        ) ?: return null
        // Whitespace around the property value is trimmed before it is used as the class name.
        return mainClassPropertyTag.value.trimmedText
    }
}
