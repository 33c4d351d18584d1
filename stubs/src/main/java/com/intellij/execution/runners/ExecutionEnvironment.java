// Stand-in for the IDE's environment of one run: the executor and the configuration run.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;

public class ExecutionEnvironment {
    private final Executor executor;
    private final RunConfiguration runProfile;

    public ExecutionEnvironment(Executor executor, RunConfiguration runProfile) {
        this.executor = executor;
        this.runProfile = runProfile;
    }

    public Executor getExecutor() {
        return executor;
    }

    public RunConfiguration getRunProfile() {
        return runProfile;
    }
}
