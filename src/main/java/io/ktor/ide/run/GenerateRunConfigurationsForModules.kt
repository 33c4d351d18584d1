/*
 * Runs once the modules are known. For a non-empty module list, it starts a background task that
 * asks the Gradle project data service to collect engine main methods for each module. It then
 * creates Ktor run configurations for every collected result and logs a usage event. The three
 * atomic timing references are only read here, after the configurations are created, and each must
 * hold a value by then.
 */
package io.ktor.ide.run

import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.KtorStarterBundle
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.TimeSource

/**
 * Implements the callback type (List<Module>?) -> Unit, so an instance can be passed wherever such
 * a listener is expected. engineMains and projectData are handed unchanged to the collection step.
 */
internal class GenerateRunConfigurationsForModules(
    private val project: Project,
    private val searchingForMainMethodsTookMs: AtomicReference<Long?>,
    private val searchingForModulesTookMs: AtomicReference<Long?>,
    private val periodBetweenTwoSearches: AtomicReference<Long?>,
    private val service: KtorStarterGradleProjectDataService,
    private val engineMains: List<PsiMethod>,
    private val projectData: ProjectData,
) : (List<Module>?) -> Unit {
    override fun invoke(modules: List<Module>?) {
        // modules must not be null, because `!!` throws a NullPointerException. An empty list
        // starts no task and logs nothing.
        if (modules!!.isNotEmpty()) {
            val title = KtorStarterBundle.message("creating.ktor.run.configuration")

            val task = object : Task.Backgroundable(project, title) {
                override fun run(indicator: ProgressIndicator) {
                    // The mark is taken before collection, so the reported build time covers both
                    // finding the mains and creating the configurations.
                    val timeMark = TimeSource.Monotonic.markNow()
                    val allEngineMains: List<KtorRunConfigUtil> = service.collectAllEngineMains(
                        this@GenerateRunConfigurationsForModules.project,
                        modules,
                        engineMains,
                        projectData,
                        indicator
                    )
                    for (moduleMains in allEngineMains) {
                        moduleMains.createKtorRunConfigurations()
                    }
                    val duration = timeMark.elapsedNow()
                    // Each `!!` requires its timing reference to be set before this point. A null
                    // value throws inside the background task, and then no event is logged. For
                    // example, a 120 ms main search and an 80 ms module search are sent as they
                    // are, next to the measured build time in whole milliseconds.
                    KtorFusCollectors.KTOR_FUS_EVENT_RUN_CONFIGURATIONS_GENERATED.log(
                        KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MAIN_METHODS_DURATION_MS_FIELD.with(searchingForMainMethodsTookMs.get()!!),
                        KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MODULES_DURATION_MS_FIELD.with(searchingForModulesTookMs.get()!!),
                        KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_DELAY_BETWEEN_SEARCHES_MS_FIELD.with(periodBetweenTwoSearches.get()!!),
                        KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_BUILT_MS_FIELD.with(duration.inWholeMilliseconds)
                    )
                }
            }
            // The task runs asynchronously with a background progress indicator, so invoke returns
            // before any configuration exists.
            ProgressManager.getInstance()
                .runProcessWithProgressAsynchronously(task, BackgroundableProcessIndicator(task))
        }
    }
}
