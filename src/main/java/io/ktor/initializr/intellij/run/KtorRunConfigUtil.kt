/*
 * Creates Ktor run configurations for a module, one for each main class name it was handed that
 * does not already have one. findKtorMains must run first to fill the stored list of class names.
 * createKtorRunConfigurations then submits one task per name: a non-blocking read action checks
 * the existing Ktor configurations, and on the UI thread a new configuration is built and
 * registered only if none targets that class.
 */
package io.ktor.initializr.intellij.run

import com.intellij.execution.RunManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.psi.PsiMethod
import com.intellij.util.concurrency.NonUrgentExecutor
import com.intellij.util.containers.ContainerUtil

class KtorRunConfigUtil(private val myModule: Module) {
    private val runManager: RunManager = RunManager.getInstance(myModule.project)
    private val ktorType: KtorRunConfigurationType = KtorRunConfigurationType.getInstance()
    /**
     * Stays empty until findKtorMains runs, so calling createKtorRunConfigurations first creates
     * nothing.
     */
    private var ktorMains = emptyList<String>()

    fun findKtorMains(engineMains: List<PsiMethod>) {
        ktorMains = getKtorMainClasses(myModule, engineMains)
    }

    fun createKtorRunConfigurations() {
        for (ktorAppName in ktorMains) {
            createKtorRunConfigurationForClass(ktorAppName)
        }
    }

    private fun createKtorRunConfigurationForClass(ktorAppName: String) {
        // The existence check runs as a non-blocking read off the UI thread, and its result is
        // passed to finishOnUiThread, where RunManager is changed.
        ReadAction.nonBlocking<Boolean> {
            hasKtorRunConfiguration(ktorAppName)
        }.finishOnUiThread(ModalityState.any()) { configExists: Boolean ->
            if (!configExists) {
                try {
                    // The empty name is only a placeholder; it is replaced a few lines down by the
                    // configuration's suggested name.
                    val settings = runManager.createConfiguration("", ktorType.defaultConfigurationFactory)
                    val newRunConfig = settings.configuration as KtorRunConfiguration
                    newRunConfig.module = myModule
                    newRunConfig.setMainClassName(ktorAppName)
                    settings.name = newRunConfig.suggestedName()
                    runManager.setUniqueNameIfNeeded(settings)
                    runManager.addConfiguration(settings)
                    // The new configuration becomes selected only when it is the project's sole
                    // configuration, so an existing selection is left alone.
                    if (runManager.allSettings.size == 1) {
                        runManager.selectedConfiguration = settings
                    }
                } catch (e: ProcessCanceledException) {
                    throw e
                } catch (t: Throwable) {
                    LOG.error("Error creating Ktor run configuration for $ktorAppName", t)
                }
            }
        }.submit(NonUrgentExecutor.getInstance())
    }

    private fun hasKtorRunConfiguration(ktorMainClass: String): Boolean {
        // Matching is by the qualified name of each configuration's main class, so a configuration
        // with no main class yields null and never matches; the PSI access is wrapped in a read
        // action.
        val allKtorRunConfigs = ContainerUtil.findAll(runManager.getConfigurationsList(ktorType), KtorRunConfiguration::class.java)

        return ReadAction.compute<Boolean, Throwable> {
            allKtorRunConfigs.map { config: KtorRunConfiguration -> config.mainClass?.qualifiedName }
                .contains(ktorMainClass)
        }
    }

    companion object {
        val LOG = Logger.getInstance(KtorRunConfigUtil::class.java.name)
    }
}
