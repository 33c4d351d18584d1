// Stand-in for the IDE's project root settings: the project's SDK, one holder per project.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Map;
import java.util.WeakHashMap;

public class ProjectRootManager {
    private static final Map<Project, ProjectRootManager> instances = new WeakHashMap<>();
    private Sdk projectSdk;

    public static synchronized ProjectRootManager getInstance(Project project) {
        return instances.computeIfAbsent(project, p -> new ProjectRootManager());
    }

    public Sdk getProjectSdk() {
        return projectSdk;
    }

    public void setProjectSdk(Sdk projectSdk) {
        this.projectSdk = projectSdk;
    }
}
