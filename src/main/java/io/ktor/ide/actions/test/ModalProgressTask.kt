package io.ktor.ide.actions.test

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

/**
 * A cancellable modal task that runs the action with the task's indicator and hands back its result.
 */
internal class ModalProgressTask<T>(
    project: Project,
    message: String,
    private val action: (ProgressIndicator?) -> T
) : Task.WithResult<T, RuntimeException>(project, message, true) {
    override fun compute(indicator: ProgressIndicator): T = action(indicator)
}
