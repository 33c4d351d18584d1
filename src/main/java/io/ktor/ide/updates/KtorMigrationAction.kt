/*
 * Adds a settings-menu update action that opens the migration dialog; its update runs on a
 * background thread and shows the entry only for projects with a Ktor server or client library.
 */
package io.ktor.ide.updates

import com.intellij.ide.actions.SettingsEntryPointAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project

import io.ktor.ide.hasKtorServerOrClientLibrary

class KtorMigrationAction(text: String) : SettingsEntryPointAction.UpdateAction(text) {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(event: AnActionEvent) {
        val presentation = event.presentation
        val dataContext = event.dataContext
        val project = CommonDataKeys.PROJECT.getData(dataContext)
        if (project == null) {
            presentation.setEnabledAndVisible(false)
            return
        }

        // Visibility follows the library check, while enabled is always set to true.
        presentation.isVisible = hasKtorServerOrClientLibrary(project)
        presentation.isEnabled = true
    }

    override fun actionPerformed(event: AnActionEvent) {
        val dataContext = event.dataContext
        val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
        // When of returns null, the action does nothing.
        KtorMigrationDialog.of(project)?.show()
    }
}
