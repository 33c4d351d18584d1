// Stand-in for the IDE's new-project wizard state: the project folder and name typed so far.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

public class WizardContext {
    private final Project project;
    private final Disposable disposable;
    private String projectFileDirectory = System.getProperty("user.home");
    private String projectName;

    /** {@code project} is null for a new project, else the project a module is added to. */
    public WizardContext(Project project, Disposable disposable) {
        this.project = project;
        this.disposable = disposable;
    }

    public Project getProject() {
        return project;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public boolean isCreatingNewProject() {
        return project == null;
    }

    public int isCreatingNewProjectInt() {
        return isCreatingNewProject() ? 1 : 0;
    }

    public String getPresentationName() {
        return isCreatingNewProject() ? "project" : "module";
    }

    public String getProjectFileDirectory() {
        return projectFileDirectory;
    }

    public void setProjectFileDirectory(String projectFileDirectory) {
        this.projectFileDirectory = projectFileDirectory;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
