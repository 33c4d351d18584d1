/*
 * Runs once per opened project after startup, in interactive sessions only. It waits, then checks
 * in smart mode whether the project uses the Ktor server library. Only in that case does it check
 * for plugin updates and register the migration action for the project.
 */
package io.ktor.ide.plugins.add

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import io.ktor.ide.hasKtorServerLibrary
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class KtorMarketplacePluginsUpdater : ProjectActivity {

    /**
     * Throwing here makes the platform skip this activity in unit-test and headless runs.
     */
    init {
        val app = ApplicationManager.getApplication()
        if (app.isUnitTestMode || app.isHeadlessEnvironment) {
            throw ExtensionNotApplicableException.create()
        }
    }

    override suspend fun execute(project: Project) {
        delay(30.toDuration(DurationUnit.SECONDS))
        // The library check reads project model and index data, so it runs in a read action once
        // indexing has finished.
        val hasKtorLibrary = smartReadAction(project) {
            hasKtorServerLibrary(project)
        }
        if (!hasKtorLibrary) return
        KtorPluginsService.getInstance().checkForUpdates()
        KtorMigrationActionHandler.getInstance().registerMigrationAction(project)
    }
}
