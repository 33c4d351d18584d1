/*
 * Plugs Ktor run configurations into the Gradle plugin's custom application hook so they can be
 * launched through Gradle. It claims only tasks whose run profile is a KtorRunConfiguration, and
 * the choice to use Gradle depends solely on an advanced setting.
 */
package io.ktor.ide.run.gradle

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.task.ExecuteRunConfigurationTask

import io.ktor.ide.run.KtorRunConfiguration

import org.jetbrains.plugins.gradle.execution.build.CustomGradleApplicationEnvironmentProvider

class KtorGradleExecutionEnvironmentProvider :
    CustomGradleApplicationEnvironmentProvider<KtorRunConfiguration>() {
    override fun getRunConfiguration(task: ExecuteRunConfigurationTask): KtorRunConfiguration? {
        return task.runProfile as? KtorRunConfiguration
    }

    override fun shouldRunUsingGradle(runConfiguration: KtorRunConfiguration): Boolean {
        return AdvancedSettings.getBoolean("ktor.run.using.gradle")
    }

    override fun customiseExecutionEnvironment(
        project: Project,
        runConfiguration: KtorRunConfiguration,
        environment: ExecutionEnvironment
    ): ExecutionEnvironment {
        // The environment is returned unchanged, so no Ktor-specific adjustment is made.
        return environment
    }
}
