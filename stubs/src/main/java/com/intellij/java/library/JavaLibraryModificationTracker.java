// Stand-in for the IDE's tracker of library changes: the project's root settings, whose count grows when the
// modules' libraries change.
package com.intellij.java.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.ModificationTracker;

public final class JavaLibraryModificationTracker {
    public static ModificationTracker getInstance(Project project) {
        return ProjectRootManager.getInstance(project);
    }
}
