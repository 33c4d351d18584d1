// Stand-in for the IDE's run configuration list of a project: configurations with unique names and a selection.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class RunManager {
    private static final Map<Project, RunManager> instances = new WeakHashMap<>();
    private final Project project;
    private final List<RunnerAndConfigurationSettings> allSettings = new ArrayList<>();
    private RunnerAndConfigurationSettings selectedConfiguration;

    private RunManager(Project project) {
        this.project = project;
    }

    public static synchronized RunManager getInstance(Project project) {
        return instances.computeIfAbsent(project, RunManager::new);
    }

    public List<RunConfiguration> getConfigurationsList(ConfigurationType type) {
        List<RunConfiguration> result = new ArrayList<>();
        for (RunnerAndConfigurationSettings settings : allSettings) {
            if (settings.getConfiguration().getFactory().getType() == type) result.add(settings.getConfiguration());
        }
        return result;
    }

    public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
        return new RunnerAndConfigurationSettings(factory.createConfiguration(project, name));
    }

    /** Gives the settings a name that no listed configuration has, adding " (2)", " (3)"... */
    public void setUniqueNameIfNeeded(RunnerAndConfigurationSettings settings) {
        String name = settings.getName();
        for (int i = 2; allSettings.stream().anyMatch(s -> s != settings && Objects.equals(s.getName(), settings.getName())); i++) {
            settings.setName(name + " (" + i + ")");
        }
    }

    /**
     * This appends every time, so a second entry with the same type and name is kept, whereas the
     * IDE's manager replaces the one stored under that id.
     */
    public synchronized void addConfiguration(RunnerAndConfigurationSettings settings) {
        allSettings.add(settings);
    }

    public List<RunnerAndConfigurationSettings> getAllSettings() {
        return new ArrayList<>(allSettings);
    }

    public RunnerAndConfigurationSettings getSelectedConfiguration() {
        return selectedConfiguration;
    }

    public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
        selectedConfiguration = settings;
    }
}
