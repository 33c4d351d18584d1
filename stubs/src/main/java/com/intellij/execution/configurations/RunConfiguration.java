// Stand-in for the IDE's run configuration: named, made by a factory, edited, checked and run.
package com.intellij.execution.configurations;

import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public interface RunConfiguration {
    String getName();

    void setName(String name);

    Project getProject();

    ConfigurationFactory getFactory();

    SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

    void checkConfiguration() throws RuntimeConfigurationException;

    RunProfileState getState(Executor executor, ExecutionEnvironment environment);
}
