// Stand-in for the IDE's project library table: every library that the project's modules name.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class LibraryTable {
    private final Project project;

    LibraryTable(Project project) {
        this.project = project;
    }

    /**
     * Each call rebuilds libraries from module coordinates, merging duplicates; the IDE's table
     * stores them.
     */
    public Library[] getLibraries() {
        Set<Library> libraries = new LinkedHashSet<>();
        for (Module module : ProjectUtil.getModules(project)) {
            for (String coordinates : module.libraries) libraries.add(new Library(coordinates));
        }
        return libraries.toArray(new Library[0]);
    }
}
