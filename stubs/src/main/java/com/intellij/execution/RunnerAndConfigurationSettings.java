// Stand-in for the IDE's listed run configuration: the configuration under its name.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

public class RunnerAndConfigurationSettings {
    private final RunConfiguration configuration;

    public RunnerAndConfigurationSettings(RunConfiguration configuration) {
        this.configuration = configuration;
    }

    public RunConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return configuration.getName();
    }

    public void setName(String name) {
        configuration.setName(name);
    }
}
