/*
 * Runs a migration function as a modal, cancellable task under the given title, handing it the
 * task's progress indicator.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

class MigrationTask internal constructor(
    private val project: Project,
    private val migrationTitle: String,
    private val migrate: (ProgressIndicator) -> Unit
) : Task.Modal(project, migrationTitle, true) {
    /**
     * The platform calls run off the UI thread while the modal progress dialog is shown.
     */
    override fun run(indicator: ProgressIndicator) {
        migrate(indicator)
    }
}
