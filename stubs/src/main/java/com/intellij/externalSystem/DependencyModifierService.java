// Stand-in for the IDE's build-file dependency editor of a project: one per project; the plugin only asks for it.
package com.intellij.externalSystem;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public final class DependencyModifierService {
    private static final Map<Project, DependencyModifierService> instances = new WeakHashMap<>();

    public static synchronized DependencyModifierService getInstance(Project project) {
        return instances.computeIfAbsent(project, p -> new DependencyModifierService());
    }
}
