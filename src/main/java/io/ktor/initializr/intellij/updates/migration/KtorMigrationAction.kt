/*
 * Offers an IDE action that migrates a project to the latest Ktor version. update hides the action
 * when there is no project and shows it only for projects that use the Ktor library. It is enabled
 * only when some module that is not multiplatform has a newer Ktor version according to
 * KtorMigrationService. actionPerformed hands the whole project to tryPerformMigration. Because
 * the action is DumbAware, it stays usable while indexing.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.project.DumbAware
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.initializr.intellij.run.hasKtorLibrary
import org.jetbrains.kotlin.idea.util.projectStructure.allModules

class KtorMigrationAction : AnAction(), DumbAware, UpdateInBackground {
    /**
     * The client is created on the first update or action call and then reused for every later
     * call on this instance.
     */
    private val generatorApi: KtorGeneratorWebAPI by lazy { KtorGeneratorWebAPIImpl() }

    override fun update(event: AnActionEvent) {
        val presentation = event.presentation
        val dataContext = event.dataContext
        val project = CommonDataKeys.PROJECT.getData(dataContext)
        if (project == null) {
            presentation.isEnabledAndVisible = false
            return
        }
        // Visibility and the enabled flag are both set before update returns; update runs in the
        // background (UpdateInBackground), so the version check may block here.
        presentation.isVisible = project.hasKtorLibrary()

        // any stops at the first module that qualifies. Each module checked gets its own
        // KtorMigrationService lookup, and the version check runs before the multiplatform test.
        presentation.isEnabled = project.allModules().any {
            KtorMigrationService.forProject(project)
                .newKtorVersionExists(it, generatorApi) && !it.isMppModule
        }
    }

    override fun actionPerformed(event: AnActionEvent) {
        val dataContext = event.dataContext
        // With no project in the context, the action does nothing.
        val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
        KtorMigrationService.forProject(project).tryPerformMigration(project, generatorApi)
    }
}
