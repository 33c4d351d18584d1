// Stand-in for the IDE's provider that runs an application configuration through Gradle, registered as
// executionEnvironmentProvider. No Gradle runs here: the host only asks which tasks it takes.
package org.jetbrains.plugins.gradle.execution.build;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.task.ExecuteRunConfigurationTask;

public abstract class CustomGradleApplicationEnvironmentProvider<T extends RunConfiguration> {
    public abstract T getRunConfiguration(ExecuteRunConfigurationTask task);

    public abstract boolean shouldRunUsingGradle(T runConfiguration);

    public abstract ExecutionEnvironment customiseExecutionEnvironment(Project project, T runConfiguration, ExecutionEnvironment environment);

    /** Whether the task's configuration is of this provider's kind and should run through Gradle. */
    public boolean isApplicable(ExecuteRunConfigurationTask task) {
        T configuration = getRunConfiguration(task);
        return configuration != null && shouldRunUsingGradle(configuration);
    }
}
