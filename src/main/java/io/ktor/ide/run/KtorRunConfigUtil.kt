/*
 * Finds the Ktor main classes of one module and creates a Ktor run configuration for each class
 * that lacks one. findKtorMains must run before createKtorRunConfigurations; otherwise the stored
 * list is empty and nothing is created. Each creation first checks existing configurations in a
 * non-blocking read action. The configuration is then built and registered on the UI thread.
 */
package io.ktor.ide.run

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiMethod
import com.intellij.util.concurrency.NonUrgentExecutor

import io.ktor.ide.getKtorMainClasses

class KtorRunConfigUtil(
    private val myModule: Module
) {
    /**
     * Empty until findKtorMains fills it, and each call replaces the previous list.
     */
    private var ktorMains: List<String> = emptyList()

    fun findKtorMains(engineMains: List<PsiMethod>) {
        ktorMains = getKtorMainClasses(myModule, engineMains)
    }

    fun createKtorRunConfigurations() {
        ktorMains.forEach { ktorMain ->
            createKtorRunConfigurationForClass(myModule, ktorMain)
        }
    }

    companion object {
        /**
         * Matches by fully qualified main class name; configurations with no main class map to
         * null and never match.
         */
        private fun hasKtorRunConfiguration(myModule: Module, ktorMainClass: String): Boolean {
            val project = myModule.project
            val runManager = RunManager.getInstance(project)
            val allKtorRunConfigs = runManager.getConfigurationsList(ktorRunConfigurationType())
                .filterIsInstance<KtorRunConfiguration>()

            return ReadAction.compute<Boolean, Throwable> {
                allKtorRunConfigs
                    .map { it.mainClass?.qualifiedName }
                    .contains(ktorMainClass)
            }
        }

        internal fun createKtorRunConfigurationForClass(myModule: Module, ktorAppName: String) {
            // The check runs on NonUrgentExecutor, and its result reaches the UI thread under any
            // modality.
            ReadAction.nonBlocking<Boolean> {
                hasKtorRunConfiguration(myModule, ktorAppName)
            }.finishOnUiThread(ModalityState.any()) { configExists: Boolean ->
                if (!configExists) {
                    try {
                        val runManager = RunManager.getInstance(myModule.project)
                        val settings: RunnerAndConfigurationSettings = runManager
                            .createConfiguration("", ktorRunConfigurationType().defaultConfigurationFactory)
                        // If the factory yields another type, the ClassCastException falls to the
                        // generic catch and is logged.
                        val newRunConfig = settings.configuration as KtorRunConfiguration
                        newRunConfig.module = myModule
                        newRunConfig.setMainClassName(ktorAppName)

                        settings.name = newRunConfig.suggestedName()
                        newRunConfig.setGeneratedName()
                        // Renames the configuration when the suggested name clashes with an
                        // existing one.
                        runManager.setUniqueNameIfNeeded(settings)

                        runManager.addConfiguration(settings)
                        // Size 1 means the new configuration is the only one in the project;
                        // otherwise the current selection is kept.
                        if (runManager.allSettings.size == 1) {
                            //make the created one selected
                            runManager.setSelectedConfiguration(settings)
                        }
                    } catch (e: ProcessCanceledException) {
                        // Cancellation is rethrown so it propagates instead of being logged as an
                        // error.
                        throw e
                    } catch (t: Throwable) {
                        val logger = Logger.getInstance(KtorRunConfigUtil::class.java)
                        logger.error("Error creating Ktor run configuration for $ktorAppName", t)
                    }
                }
            }.submit(NonUrgentExecutor.getInstance())
        }
    }
}
