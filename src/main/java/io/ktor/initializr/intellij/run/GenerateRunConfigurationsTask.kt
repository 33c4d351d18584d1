/*
 * Background task that builds Ktor run configurations and reports how long the steps took. Its run
 * method asks the service to collect engine main entries for the given modules and main methods,
 * creates run configurations from each result, and times this work with a monotonic clock. It then
 * logs one usage event that combines this build time with three durations held in shared Ref
 * holders.
 */
package io.ktor.initializr.intellij.run

import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_EVENT_RUN_CONFIGURATIONS_GENERATED
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_BUILT_MS_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_DELAY_BETWEEN_SEARCHES_MS_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MAIN_METHODS_DURATION_MS_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MODULES_DURATION_MS_FIELD
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlin.time.measureTime

internal class GenerateRunConfigurationsTask(
    private val project: Project,
    private val searchingForMainMethodsTookMs: Ref.LongRef,
    private val searchingForModulesTookMs: Ref.LongRef,
    private val periodBetweenTwoSearches: Ref.LongRef,
    private val service: KtorStarterGradleProjectDataService,
    private val modules: List<Module>,
    private val engineMains: List<PsiMethod>,
    private val projectData: ProjectData,
    title: String,
) : Task.Backgroundable(
    /* project = */ project,
    /* title = */ title,
) {
    override fun run(indicator: ProgressIndicator) {
        // The measured span covers both the search by the service and the creation of every
        // configuration, so the reported build time includes both.
        val buildingRunConfigurationsDuration: Duration = TimeSource.Monotonic.measureTime {
            val moduleMainClasses = service.collectAllEngineMains(
                project = project,
                modules = modules,
                engineMains = engineMains,
                projectData = projectData,
                indicator = indicator,
            )
            moduleMainClasses.forEach {
                it.createKtorRunConfigurations()
            }
        }
        // The Ref holders are read only here, after building, so the event carries whatever values
        // they hold at that moment. The build time is truncated to whole milliseconds, so 1.9 ms
        // is logged as 1.
        KTOR_FUS_EVENT_RUN_CONFIGURATIONS_GENERATED.log(
            KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MAIN_METHODS_DURATION_MS_FIELD with searchingForMainMethodsTookMs.element,
            KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MODULES_DURATION_MS_FIELD with searchingForModulesTookMs.element,
            KTOR_FUS_RUN_CONFIGURATIONS_DELAY_BETWEEN_SEARCHES_MS_FIELD with periodBetweenTwoSearches.element,
            KTOR_FUS_RUN_CONFIGURATIONS_BUILT_MS_FIELD with buildingRunConfigurationsDuration.inWholeMilliseconds,
        )
    }
}
