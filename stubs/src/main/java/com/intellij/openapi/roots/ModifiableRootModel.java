// Stand-in for the IDE's editable module settings: the module's project, SDK and content roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.List;

public class ModifiableRootModel {
    private final Project project;
    private final List<ContentEntry> contentEntries = new ArrayList<>();
    private Sdk sdk;

    public ModifiableRootModel(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public Sdk getSdk() {
        return sdk;
    }

    public void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    public ContentEntry addContentEntry(String path) {
        ContentEntry entry = new ContentEntry(path);
        contentEntries.add(entry);
        return entry;
    }
}
