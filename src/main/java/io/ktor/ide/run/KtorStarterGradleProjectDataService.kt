/*
 * After a successful Gradle import, runs the Ktor OpenAPI updater handlers and then, if automatic
 * run configuration creation is enabled, chains two non-blocking read actions that wait for smart
 * mode. The first finds `main` methods on the classes named in KTOR_ENGINE_MAINS. The second picks
 * imported modules that have Java source roots and a Ktor library. Both results, the timings in
 * shared AtomicReferences, the import's ProjectData and this service are handed to
 * GenerateRunConfigurationsForModules. collectAllEngineMains drains a module queue inside read
 * actions that yield to write actions, building one KtorRunConfigUtil per qualifying module.
 */
package io.ktor.ide.run

import com.intellij.openapi.application.NonBlockingReadAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.service.project.IdeModelsProvider
import com.intellij.openapi.externalSystem.service.project.manage.AbstractProjectDataService
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.NonUrgentExecutor
import io.ktor.ide.KTOR_ENGINE_MAINS
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.settings.KtorSettings
import io.ktor.ide.hasKtorLibrary
import io.ktor.ide.reimport.KtorOpenApiUpdaterService
import org.jetbrains.concurrency.Promise
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.measureTimedValue

/**
 * Receives the module nodes of each external-system import, as selected by the MODULE key below.
 */
class KtorStarterGradleProjectDataService : AbstractProjectDataService<ModuleData, Void>() {
    override fun getTargetDataKey(): Key<ModuleData> = ProjectKeys.MODULE

    /**
     * Wraps block in a read action that starts only in smart mode and is coalesced on the pair
     * (this service, coalesceByObject), so a later submission with an equal pair replaces a
     * pending one; configure can adjust the action before it is submitted to executor.
     */
    private fun <T> ideaAsync(
        executor: Executor,
        project: Project,
        coalesceByObject: Any?,
        configure: (NonBlockingReadAction<T>) -> NonBlockingReadAction<T> = { it },
        block: () -> T
    ): Promise<T> {
        return configure(
            ReadAction
                .nonBlocking(Callable { block() })
                .inSmartMode(project)
                .coalesceBy(this, coalesceByObject)
        ).submit(executor)
    }

    override fun onSuccessImport(
        imported: Collection<DataNode<ModuleData>>,
        projectData: ProjectData?,
        project: Project,
        modelsProvider: IdeModelsProvider
    ) {
        // The handlers run on every successful import, even when run configuration creation is
        // turned off or projectData is null.
        KtorOpenApiUpdaterService.iterateOverHandlers(project) { it.handle() }
        if (!KtorSettings.getInstance(project).isAutoCreateRunConfiguration) return
        if (projectData == null) return

        // These timings are written from executor threads and read later by the follow-up step, so
        // they are held in AtomicReferences.
        val searchingForMainMethodsTookMs = AtomicReference<Long?>(0L)
        var firstIdeaAsyncEndedAt: Long = 0
        val searchingForModulesTookMs = AtomicReference<Long?>(0L)
        val periodBetweenTwoSearches = AtomicReference<Long?>(0L)

        val executor = NonUrgentExecutor.getInstance()
        // A project without a Ktor library yields an empty list, so no engine mains are passed on.
        ideaAsync(executor, project, project) {
            if (!project.hasKtorLibrary()) {
                emptyList<PsiMethod>()
            } else {
                val scope = GlobalSearchScope.allScope(project)
                measureTimedValue {
                    // Each listed class contributes its `main` methods, inherited ones included; a
                    // class that cannot be resolved contributes nothing, so with two names and one
                    // missing class only the other class's mains are kept.
                    KTOR_ENGINE_MAINS.flatMap { engineMainFqName ->
                        JavaPsiFacade.getInstance(project)
                            .findClass(engineMainFqName, scope)
                            ?.findMethodsByName("main", true)?.toList().orEmpty()
                    }
                }.also {
                    searchingForMainMethodsTookMs.set(it.duration.inWholeMilliseconds)
                    firstIdeaAsyncEndedAt = System.currentTimeMillis()
                }.value
            }
        }.then { engineMains ->
            ideaAsync(NonUrgentExecutor.getInstance(), project, project) {
                // Measures the gap between the end of the main-method search and the start of the
                // module search.
                periodBetweenTwoSearches.set(System.currentTimeMillis() - firstIdeaAsyncEndedAt)
                measureTimedValue {
                    // Keeps only modules with at least one Java source root and a Ktor library on
                    // their classpath.
                    modelsProvider.modules.asSequence()
                        .filter { ModuleRootManager.getInstance(it).getSourceRoots(JavaModuleSourceRootTypes.SOURCES).isNotEmpty() }
                        .filter { it.hasKtorLibrary() }
                        .toList()
                }.also { searchingForModulesTookMs.set(it.duration.inWholeMilliseconds) }.value
            }.then(
                GenerateRunConfigurationsForModules(
                    project,
                    searchingForMainMethodsTookMs,
                    searchingForModulesTookMs,
                    periodBetweenTwoSearches,
                    this@KtorStarterGradleProjectDataService,
                    engineMains,
                    projectData
                )
            )
        }
    }

    fun collectAllEngineMains(
        project: Project,
        modules: List<Module>,
        engineMains: List<PsiMethod>,
        projectData: ProjectData,
        indicator: ProgressIndicator
    ): List<KtorRunConfigUtil> {
        // A module leaves the queue only after it has been handled, so one interrupted by a write
        // action is processed again on the next attempt.
        val modulesQueue = LinkedBlockingQueue<Module>()
        modulesQueue.addAll(modules)
        val moduleResults = mutableListOf<KtorRunConfigUtil>()

        // compute Main modules
        while (!modulesQueue.isEmpty() && !project.isDisposed) {
            if (indicator.isCanceled) break

            // Returns false when a pending write action cancels the read action; the outer loop
            // then sleeps and resumes with the modules still queued.
            val completed = ProgressIndicatorUtils.runInReadActionWithWriteActionPriority(Runnable {
                while (true) {
                    if (modulesQueue.isEmpty()) return@Runnable
                    val module = modulesQueue.peek()
                    // Null or disposed modules are skipped but still removed from the queue.
                    if (module != null && !module.isDisposed) {
                        // Clearing the queue in dumb mode ends both loops, and whatever was
                        // collected so far is returned.
                        if (DumbService.isDumb(module.project)) {
                            modulesQueue.clear()
                            return@Runnable
                        }
                        indicator.checkCanceled()

                        indicator.text = KtorStarterBundle.message(
                            "creating.ktor.run.configuration.for.module",
                            module.name
                        )
                        computeKtorMainsForModule(module, engineMains, projectData)?.let(moduleResults::add)
                    }
                    modulesQueue.poll()
                }
            })
            // True means the inner loop emptied the queue, so no retry is needed.
            if (completed) break
            try {
                Thread.sleep(100) // wait before retrying the read action
            } catch (ignore: InterruptedException) {
                // An interrupt stops the retries, and the partial results are returned.
                break
            }
        }

        return moduleResults.toList() // make immutable
    }

    private fun computeKtorMainsForModule(
        module: Module,
        engineMains: List<PsiMethod>,
        projectData: ProjectData
    ): KtorRunConfigUtil? {
        // A module whose external root project path is missing or differs from the imported
        // project's linked path is skipped.
        val rootProjectPath = ExternalSystemApiUtil.getExternalRootProjectPath(module)
        if (rootProjectPath == null || rootProjectPath != projectData.linkedExternalProjectPath) return null
        if (!module.hasKtorLibrary()) return null
        // The Ktor mains are looked up among engineMains before the util is returned.
        return KtorRunConfigUtil(module).also { it.findKtorMains(engineMains) }
    }
}
