/*
 * Acts as a notification action that expires the notification and then opens the settings dialog
 * at the Ktor configurable for the service's project.
 */
package io.ktor.ide.updates

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil

import io.ktor.ide.settings.KtorConfigurable

internal class MigrateToLatestOpenSettingsNotification(
        private val service: KtorMigrationService
) : Function2<AnActionEvent, Notification, Unit> {
    override operator fun invoke(event: AnActionEvent, notification: Notification) {
        // The notification is expired before the dialog opens, so it no longer shows once the user
        // is in the settings.
        notification.expire()
        ShowSettingsUtil.getInstance().showSettingsDialog(service.project, KtorConfigurable::class.java)
    }
}
