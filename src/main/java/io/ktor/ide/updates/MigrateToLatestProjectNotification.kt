/*
 * Acts as a notification action that runs the migration for the captured module, using the
 * same target version, generator API and dependency service and passing along the notification
 * that was clicked. It leaves tryPerformMigration's last parameter at its default, so the whole
 * project migrates, while the module action passes false explicitly.
 */
package io.ktor.ide.updates

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.utils.KtorVersionModel

internal class MigrateToLatestProjectNotification(
        private val service: KtorMigrationService,
        private val module: Module,
        private val maxAvailableFrameworkVersion: KtorVersionModel,
        private val generatorApi: KtorGeneratorWebAPI,
        private val dependencyService: BuildDependencyService
) : Function2<AnActionEvent, Notification, Unit> {
    override operator fun invoke(event: AnActionEvent, notification: Notification) {
        service.tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, dependencyService, notification)
    }
}
