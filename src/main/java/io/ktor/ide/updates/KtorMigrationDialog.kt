/*
 * Shows a modal dialog that lets the user migrate either every eligible Ktor module of a project
 * or one chosen module to the newest available Ktor version, then starts that migration. The
 * companion factory first works out that version and the eligible modules under a modal progress
 * bar. It reports a status and returns null when either is missing. The radio group writes the
 * chosen scope into result only when the panel is applied, and doOKAction applies it just before
 * passing result to tryPerformMigration.
 */
package io.ktor.ide.updates

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer

import io.ktor.ide.KtorStarterBundle.message
import io.ktor.ide.plugins.add.KtorPluginsService
import io.ktor.ide.utils.KtorVersionModel

import javax.swing.JComponent

internal class KtorMigrationDialog private constructor(
    private val project: Project,
    private val maxAvailableKtorVersion: KtorVersionModel,
    private val modulesForMigration: List<Module>
) : DialogWrapper(project) {

    private var migrationPoint = MigrationPoint.ALL_PROJECT_MODULES
    private var result = modulesForMigration
    /**
     * first() throws on an empty list, but the factory builds the dialog only with a non-empty
     * list, so the combo box always starts with a module selected.
     */
    private var selectedModule = modulesForMigration.first()

    private val dialogPanel = panel {
        buttonsGroup {
            row {
                radioButton(
                    message("ktor.perform.migration.dialog.project"),
                    MigrationPoint.ALL_PROJECT_MODULES
                )
            }
            row {
                val button = radioButton(
                    message("ktor.perform.migration.dialog.module"),
                    MigrationPoint.SINGLE_MODULE
                )
                // The combo box edits selectedModule and is enabled only while the single-module
                // radio button is selected.
                comboBox(modulesForMigration, textListCellRenderer { it?.name })
                    .bindItem(::selectedModule.toNullableProperty())
                    .enabledIf(button.selected)
            }
        }.bind(
            { migrationPoint },
            {
                // Runs when the panel is applied: picking SINGLE_MODULE with module "app" gives
                // listOf(app), while ALL_PROJECT_MODULES gives the whole list.
                result = when (it) {
                    MigrationPoint.ALL_PROJECT_MODULES -> modulesForMigration
                    MigrationPoint.SINGLE_MODULE -> listOf(selectedModule)
                }
            }
        )
        row {
            text(message("ktor.perform.migration.dialog.warning"))
        }
    }

    internal enum class MigrationPoint {
        ALL_PROJECT_MODULES,
        SINGLE_MODULE
    }

    init {
        title = message("ktor.perform.migration.dialog.title", maxAvailableKtorVersion)
        setOKButtonText(message("ktor.perform.migration.dialog.ok"))
        // Property initializers and init blocks run in textual order, so dialogPanel already
        // exists when DialogWrapper.init() calls createCenterPanel.
        init()
    }

    override fun doOKAction() {
        super.doOKAction()
        // Without apply, result keeps its default of all modules and the single-module choice is
        // ignored.
        dialogPanel.apply()
        tryPerformMigration(project, result, maxAvailableKtorVersion)
    }

    override fun createCenterPanel(): JComponent = dialogPanel

    companion object {
        fun of(project: Project): KtorMigrationDialog? {
            // If the progress block returns null, the factory returns null and no dialog is built.
            val (maxKtorVersion, modulesForMigration) = runWithModalProgressBlocking(
                project,
                message("ktor.perform.migration.dialog.preparation")
            ) {
                val maxKtorVersion = KtorPluginsService.getMaxAvailableKtorVersion()
                if (maxKtorVersion == null) {
                    MigrationStatus.LATEST_VERSION_NOT_FOUND.report(project)
                    return@runWithModalProgressBlocking null
                }

                val modulesForMigration = project.modulesAvailableForMigration(maxKtorVersion)
                if (modulesForMigration.isEmpty()) {
                    MigrationStatus.NO_MODULES.report(project)
                    return@runWithModalProgressBlocking null
                }

                maxKtorVersion to modulesForMigration
            } ?: return null

            return KtorMigrationDialog(project, maxKtorVersion, modulesForMigration)
        }
    }
}
