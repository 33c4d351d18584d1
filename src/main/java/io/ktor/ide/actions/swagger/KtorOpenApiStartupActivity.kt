/*
 * Passes scheduleOnNewProjectImport a block that builds OpenAPI text for the named module through
 * useMainModuleSmart. If the project's updateOpenAPI setting is on, it also schedules auto-update,
 * then writes the text on the EDT dispatcher.
 */
package io.ktor.ide.actions.swagger

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import io.ktor.ide.settings.KtorSettings
import io.ktor.ide.startupactivities.scheduleOnNewProjectImport
import io.ktor.ide.startupactivities.useMainModuleSmart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun scheduleOpenApiGeneration(project: Project, moduleName: String) {
    scheduleOnNewProjectImport(project) {
        // When the module is null the lambda gives null, so the block returns before scheduling or
        // dumping anything.
        val (module, text) = useMainModuleSmart(project, moduleName) { module ->
            module?.let { it to KtorGenerateOpenApiAction.prepareOpenApiTextForModule(it) }?.also { (mainModule, _) ->
                if (KtorSettings.getInstance(project).updateOpenAPI) {
                    KtorGenerateOpenApiAction.scheduleAutoUpdate(mainModule)
                }
            }
        } ?: return@scheduleOnNewProjectImport
        withContext(Dispatchers.EDT) {
            KtorGenerateOpenApiAction.dumpOpenApiForModule(module, text)
        }
    }
}
