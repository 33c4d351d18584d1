/*
 * Callback that puts back the auto-import setting saved earlier for the project.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.project.Project

internal class RestoreAutoImportSetting(private val project: Project, private val autoImportsSetting: Boolean) : () -> Unit {
    override fun invoke() = restoreSettings(project, autoImportsSetting)
}
