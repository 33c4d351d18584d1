// Stand-in for the IDE's listener of finished imports of a project's build (the host's project refresh tells it).
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.util.messages.Topic;

public interface ProjectDataImportListener {
    Topic<ProjectDataImportListener> TOPIC = new Topic<>(ProjectDataImportListener.class);

    void onImportFinished(String projectPath);
}
