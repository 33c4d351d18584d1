// Stand-in for the IDE's build-file dependency editor of a project: one per project. A module's declared
// dependencies start as the coordinates its build file names (configuration unknown); additions, removals and
// updates are recorded in memory, the build file is not rewritten.
package com.intellij.externalSystem;

import com.intellij.buildsystem.model.DeclaredDependency;
import com.intellij.buildsystem.model.unified.UnifiedCoordinates;
import com.intellij.buildsystem.model.unified.UnifiedDependency;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DependencyModifierService {
    private static final Map<Project, DependencyModifierService> instances = new WeakHashMap<>();
    private final Map<Module, List<UnifiedDependency>> declared = new WeakHashMap<>();

    public static synchronized DependencyModifierService getInstance(Project project) {
        return instances.computeIfAbsent(project, p -> new DependencyModifierService());
    }

    private synchronized List<UnifiedDependency> of(Module module) {
        return declared.computeIfAbsent(module, m -> {
            List<UnifiedDependency> dependencies = new ArrayList<>();
            for (String library : m.libraries) {
                String[] parts = library.split(":");
                dependencies.add(new UnifiedDependency(new UnifiedCoordinates(parts[0], parts[1], parts[2]), null));
            }
            return dependencies;
        });
    }

    public List<DeclaredDependency> declaredDependencies(Module module) {
        return of(module).stream().map(DeclaredDependency::new).toList();
    }

    public void addDependency(Module module, UnifiedDependency dependency) {
        of(module).add(dependency);
        System.out.println("Added " + dependency + " to module " + module.getName());
    }

    public void removeDependency(Module module, UnifiedDependency dependency) {
        of(module).remove(dependency);
    }

    public void updateDependency(Module module, UnifiedDependency oldDependency, UnifiedDependency newDependency) {
        List<UnifiedDependency> dependencies = of(module);
        int index = dependencies.indexOf(oldDependency);
        if (index >= 0) dependencies.set(index, newDependency);
    }
}
