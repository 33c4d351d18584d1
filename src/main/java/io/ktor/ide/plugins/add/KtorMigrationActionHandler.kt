/*
 * Keeps one Ktor migration update action, which is built only when a target Ktor version exists
 * and some module can migrate; the provider reads it and removeMigrationAction clears it.
 */
package io.ktor.ide.plugins.add

import com.intellij.ide.actions.SettingsEntryPointAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.updates.KtorMigrationAction
import io.ktor.ide.updates.getMigrationVersionIfNeeded
import io.ktor.ide.updates.modulesAvailableForMigration

@Service
class KtorMigrationActionHandler {
    companion object {
        fun getInstance(): KtorMigrationActionHandler = service()
    }

    var migrationUpdateAction: SettingsEntryPointAction.UpdateAction? = null
        private set

    fun registerMigrationAction(project: Project) {
        // A null version clears any earlier action, so nothing is offered.
        val ktorVersion = getMigrationVersionIfNeeded(project) ?: return removeMigrationAction()

        // With no migratable modules the action is reset to null, so nothing is offered.
        migrationUpdateAction = project.modulesAvailableForMigration(ktorVersion).takeIf { it.isNotEmpty() }?.let {
            KtorMigrationAction(KtorStarterBundle.message("action.MigrateKtorAction.update.text", ktorVersion))
        }
    }

    fun removeMigrationAction() {
        migrationUpdateAction = null
    }
}
