// Stand-in for the IDE's task of running a configuration.
package com.intellij.task;

import com.intellij.execution.configurations.RunConfiguration;

public class ExecuteRunConfigurationTask {
    private final RunConfiguration runProfile;

    public ExecuteRunConfigurationTask(RunConfiguration runProfile) {
        this.runProfile = runProfile;
    }

    public RunConfiguration getRunProfile() {
        return runProfile;
    }
}
