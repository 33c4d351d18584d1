/*
 * Acts as a notification action that expires the notification and turns off Ktor migration for the
 * service's project by setting its migration level to NONE.
 */
package io.ktor.ide.updates

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnActionEvent

import io.ktor.ide.settings.KtorSettings

internal class MigrateToLatestDisableNotification(
        private val service: KtorMigrationService
) : Function2<AnActionEvent, Notification, Unit> {
    override operator fun invoke(event: AnActionEvent, notification: Notification) {
        notification.expire()
        KtorSettings.getInstance(service.project).migrationLevel = KtorSettings.MigrationLevel.NONE
    }
}
