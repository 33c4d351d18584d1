// Stand-in for the IDE's imported data of a build project: the folder it was linked from.
package com.intellij.openapi.externalSystem.model.project;

public class ProjectData {
    private final String linkedExternalProjectPath;

    public ProjectData(String linkedExternalProjectPath) {
        this.linkedExternalProjectPath = linkedExternalProjectPath;
    }

    public String getLinkedExternalProjectPath() {
        return linkedExternalProjectPath;
    }
}
