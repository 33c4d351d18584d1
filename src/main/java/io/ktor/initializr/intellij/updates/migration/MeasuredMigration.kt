/*
 * Runs one measured migration to maxAvailableFrameworkVersion. It first labels local history, then
 * wraps the service's refactorings in a statistics collector that records the current and target
 * versions and where the migration was started from. The constructor gathers every input that
 * performRefactoringsMeasured needs, so invoke only forwards them.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.history.LocalHistory
import com.intellij.notification.Notification
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import io.ktor.ide.utils.KtorVersionModel
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.initializr.intellij.KtorStarterBundle

internal class MeasuredMigration(
    private val project: Project,
    private val maxAvailableFrameworkVersion: KtorVersionModel,
    private val currentFrameworkVersion: KtorVersionModel,
    private val notification: Notification?,
    private val service: KtorMigrationService,
    private val generatorApi: KtorGeneratorWebAPI,
    private val module: Module,
    private val initialLastMigratedVersion: KtorVersionModel,
    private val migrateFullProject: Boolean,
    private val dependencyService: BuildDependencyService
) : (ProgressIndicator?) -> Unit {
    override fun invoke(indicator: ProgressIndicator?) {
        // The indicator may be null, for example when run without a progress UI, so it is set to
        // determinate only when present.
        indicator?.isIndeterminate = false

        // The label goes into local history before any change, so the user can roll the project
        // back to the state it had before the migration.
        LocalHistory.getInstance().putSystemLabel(project, KtorStarterBundle.message("ktor.migration.started", maxAvailableFrameworkVersion))
        // A non-null notification means the migration was started from it; otherwise it is counted
        // as started from the action.
        KtorMigrationStatisticsCollectorImpl(
            currentFrameworkVersion,
            maxAvailableFrameworkVersion,
            if (notification != null) MigrationSource.NOTIFICATION else MigrationSource.ACTION
        ).runMigration {
            // this is the receiver that runMigration supplies to the block, passed along so the
            // refactorings run under that measurement.
            service.performRefactoringsMeasured(
                this,
                indicator,
                generatorApi,
                project,
                module,
                maxAvailableFrameworkVersion,
                initialLastMigratedVersion,
                migrateFullProject,
                dependencyService
            )
        }
    }
}
