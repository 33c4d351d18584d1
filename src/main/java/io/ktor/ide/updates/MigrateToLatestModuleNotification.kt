/*
 * Acts as a notification action that runs the migration for the captured module and target
 * version, passing the notification and an explicit false as the last argument. That argument is
 * the only difference from the project action: tryPerformMigration then migrates this module
 * only.
 */
package io.ktor.ide.updates

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.utils.KtorVersionModel

internal class MigrateToLatestModuleNotification(
        private val service: KtorMigrationService,
        private val module: Module,
        private val maxAvailableFrameworkVersion: KtorVersionModel,
        private val generatorApi: KtorGeneratorWebAPI,
        private val dependencyService: BuildDependencyService
) : Function2<AnActionEvent, Notification, Unit> {
    override operator fun invoke(event: AnActionEvent, notification: Notification) {
        service.tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, dependencyService, notification, false)
    }
}
