/*
 * Creates a modal task with the given title that the user can cancel, and hands its progress
 * indicator to the migrate function.
 */
package io.ktor.ide.updates

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

class TryPerformMigrationTask(
        project: Project,
        migrationTitle: String,
        private val migrate: (ProgressIndicator?) -> Unit
) : Task.Modal(
        project, migrationTitle, true
) {
    override fun run(indicator: ProgressIndicator) { migrate(indicator) }
}
