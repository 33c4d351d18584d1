// Stand-in for the IDE's reload of a project from its build files: modules here keep the libraries read at opening.
package com.intellij.openapi.externalSystem.autoimport;

import com.intellij.openapi.project.Project;

public final class ProjectRefreshAction {
    public static final class Manager {
        public static void refreshProject(Project project) {
            System.out.println("Reload of project " + project.getName() + " from its build files requested");
        }
    }
}
