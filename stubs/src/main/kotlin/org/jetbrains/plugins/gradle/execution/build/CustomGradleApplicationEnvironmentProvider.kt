// Stand-in for the IDE's provider that runs an application configuration through Gradle, registered as
// executionEnvironmentProvider. No Gradle runs here: the host only asks which tasks it takes.
package org.jetbrains.plugins.gradle.execution.build

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.task.ExecuteRunConfigurationTask

abstract class CustomGradleApplicationEnvironmentProvider<T : RunConfiguration> {
    abstract fun getRunConfiguration(task: ExecuteRunConfigurationTask): T?

    abstract fun shouldRunUsingGradle(runConfiguration: T): Boolean

    abstract fun customiseExecutionEnvironment(project: Project, runConfiguration: T, environment: ExecutionEnvironment): ExecutionEnvironment

    /** Whether the task's configuration is of this provider's kind and should run through Gradle. */
    fun isApplicable(task: ExecuteRunConfigurationTask) = getRunConfiguration(task)?.let { shouldRunUsingGradle(it) } ?: false
}
