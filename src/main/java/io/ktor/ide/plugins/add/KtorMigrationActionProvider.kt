/*
 * Hands the settings entry point the handler's current migration action, as an empty list when
 * none is set or a single-item list otherwise.
 */
package io.ktor.ide.plugins.add

import com.intellij.ide.actions.SettingsEntryPointAction
import com.intellij.openapi.actionSystem.DataContext

class KtorMigrationActionProvider : SettingsEntryPointAction.ActionProvider {
    override fun getUpdateActions(context: DataContext): List<SettingsEntryPointAction.UpdateAction> =
        listOfNotNull(KtorMigrationActionHandler.getInstance().migrationUpdateAction)
}
