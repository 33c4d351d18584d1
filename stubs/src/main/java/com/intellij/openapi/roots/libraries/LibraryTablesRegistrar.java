// Stand-in for the IDE's registry of library tables: only the project's table.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;

public class LibraryTablesRegistrar {
    private static final LibraryTablesRegistrar instance = new LibraryTablesRegistrar();

    public static LibraryTablesRegistrar getInstance() {
        return instance;
    }

    public LibraryTable getLibraryTable(Project project) {
        return new LibraryTable(project);
    }
}
