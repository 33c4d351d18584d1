/*
 * Takes no arguments and calls restoreSettings with the project and the auto-imports flag captured
 * at construction.
 */
package io.ktor.ide.updates

import com.intellij.openapi.project.Project

internal class PerformRefactoringsRestoreSettings(
        private val project: Project,
        private val autoImportsSetting: Boolean
) : Function0<Unit> {
    override operator fun invoke() { restoreSettings(project, autoImportsSetting) }
}
