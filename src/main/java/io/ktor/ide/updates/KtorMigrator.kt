/*
 * Runs a Ktor version migration on a list of modules in two phases. First, every migration step
 * prepares its work for every module, with nested progress reporting over modules and steps. Then
 * all the prepared actions run together inside one write action, as one named command. Auto-adding
 * of imports is turned off during that run, and the project is refreshed afterwards.
 */
package io.ktor.ide.updates

import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.reportProgress
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.settings.KtorSettings
import io.ktor.ide.updates.migration.step.KtorMigrationStep
import io.ktor.ide.utils.KtorVersionModel

class KtorMigrator(
    private val project: Project,
    private val migrationSteps: List<KtorMigrationStep>,
    private val newKtorVersion: KtorVersionModel
) {

    // Turns off auto-adding of imports and returns a function that puts the previous value back.
    private fun restorerAutoImport(): () -> Unit {
        // The value is read before it is overwritten, so the restorer puts back the user's own
        // setting rather than false.
        val autoImportsSetting = KtorSettings.getInstance(project).autoAddImports
        KtorSettings.getInstance(project).autoAddImports = false
        return {
            KtorSettings.getInstance(project).autoAddImports = autoImportsSetting
        }
    }

    suspend fun startMigration(modulesWithKtor: List<Module>) {
        // The result is flattened module by module, in step order. For example, 2 modules and 3
        // steps give 6 Runnables.
        val actionsToRun = reportProgress(modulesWithKtor.size) { moduleReporter ->
            modulesWithKtor.flatMap { module ->
                moduleReporter.itemStep(KtorStarterBundle.message("ktor.progress.text.migrating.module", module.name)) {
                    reportProgress(migrationSteps.size) { migrationReporter ->
                        migrationSteps.map { step ->
                            migrationReporter.itemStep(step.name) {
                                step.prepare(module)
                            }
                        }
                    }
                }
            }
        }
        // Auto-adding of imports is off only while the prepared actions run, also when one fails.
        val restoreSettings = restorerAutoImport()
        try {
            // Preparation finishes before this write action starts, so only the prepared actions
            // run under the write lock.
            writeAction {
                CommandProcessor.getInstance().executeCommand(
                    project,
                    { actionsToRun.forEach(Runnable::run) },
                    KtorStarterBundle.message("action.MigrateKtorAction.update.text", newKtorVersion),
                    null
                )
            }
        } finally {
            restoreSettings()
        }
        // The refresh is reached only if the command did not throw.
        ProjectRefreshAction.Manager.refreshProject(project)
    }
}
