/*
 * Defines the reasons a Ktor migration can't proceed, each carrying its message from the plugin
 * bundle. report posts that message to the given project as an error notification with the Ktor
 * icon.
 */
package io.ktor.ide.updates

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons

enum class MigrationStatus(val message: String) {
    NETWORK_ERROR(KtorStarterBundle.message("ktor.migration.unavailable.network")),
    LATEST_VERSION_NOT_FOUND(KtorStarterBundle.message("ktor.migration.unavailable.no.version")),
    NO_MODULES(KtorStarterBundle.message("ktor.migration.unavailable.no.modules"));

    fun report(project: Project) {
        // Each call builds and posts a new notification, and nothing here suppresses repeated
        // reports.
        val notification = Notification("Ktor Migrator", message, NotificationType.ERROR)
            .setIcon(KtorStarterIcons.Ktor)
        notification.notify(project)
    }
}
