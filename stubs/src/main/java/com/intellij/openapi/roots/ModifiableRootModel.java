// Stand-in for the IDE's editable module settings: the module's project, SDK and content roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModifiableRootModel {
    private final Project project;
    private final List<ContentEntry> contentEntries = new ArrayList<>();
    private Sdk sdk;

    public ModifiableRootModel(Project project) {
        this.project = project;
    }

    /** The settings of [module]: one content entry per content root. */
    ModifiableRootModel(Module module) {
        this(module.getProject());
        for (File root : module.contentRoots) contentEntries.add(new ContentEntry(module, root));
    }

    public List<ContentEntry> getContentEntries() {
        return contentEntries;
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
