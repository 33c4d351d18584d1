/*
 * Gives the module test intention its dialog for extracting an Application module, built per
 * project.
 */
package io.ktor.ide.actions.test.module

import com.intellij.openapi.project.Project
import io.ktor.ide.inspections.ExtractApplicationModuleDialogImpl

class KtorModuleTestIntentionImpl : KtorModuleTestIntention() {
    override fun createExtractMethodDialog(project: Project) = ExtractApplicationModuleDialogImpl(project)
}
