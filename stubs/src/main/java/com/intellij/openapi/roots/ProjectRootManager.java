// Stand-in for the IDE's project root settings: the project's SDK, one holder per project; its count grows
// when the modules' roots or libraries change.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.ModificationTracker;

import java.util.Map;
import java.util.WeakHashMap;

public class ProjectRootManager implements ModificationTracker {
    private static final Map<Project, ProjectRootManager> instances = new WeakHashMap<>();
    private Sdk projectSdk;
    private long modificationCount;

    public static synchronized ProjectRootManager getInstance(Project project) {
        return instances.computeIfAbsent(project, p -> new ProjectRootManager());
    }

    public Sdk getProjectSdk() {
        return projectSdk;
    }

    public void setProjectSdk(Sdk projectSdk) {
        this.projectSdk = projectSdk;
    }

    @Override
    public long getModificationCount() {
        return modificationCount;
    }

    public void incModificationCount() {
        modificationCount++;
    }
}
