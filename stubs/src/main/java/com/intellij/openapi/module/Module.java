// Stand-in for the IDE's module: a folder of the project with a build file, and the libraries it names.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Condition;

import java.util.Arrays;
import java.util.List;

public class Module {
    private final Project project;
    private final String name;
    /** The {@code group:artifact:version} coordinates written in the module's build file. */
    public final List<String> libraries;

    public Module(Project project, String name, List<String> libraries) {
        this.project = project;
        this.name = name;
        this.libraries = libraries;
    }

    public Project getProject() {
        return project;
    }

    public String getName() {
        return name;
    }

    /** Holds once the module is no longer one of its project's modules. */
    public Condition<?> getDisposed() {
        return ignored -> !Arrays.asList(ProjectUtil.getModules(project)).contains(this);
    }
}
