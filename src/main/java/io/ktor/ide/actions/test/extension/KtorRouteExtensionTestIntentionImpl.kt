/*
 * Gives the route-extension test intention its dialog for extracting an Application module, built
 * per project.
 */
package io.ktor.ide.actions.test.extension

import com.intellij.openapi.project.Project
import io.ktor.ide.inspections.ExtractApplicationModuleDialogImpl

class KtorRouteExtensionTestIntentionImpl : KtorRouteExtensionTestIntention() {
    override fun createExtractMethodDialog(project: Project) = ExtractApplicationModuleDialogImpl(project)
}
