// Stand-in for the IDE's view of the project's modules during an import.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

public class IdeModelsProvider {
    private final Project project;

    public IdeModelsProvider(Project project) {
        this.project = project;
    }

    public Module[] getModules() {
        return ProjectUtil.getModules(project);
    }

    /** The module named as the data's IDE module; null if none. */
    public Module findIdeModule(ModuleData data) {
        for (Module module : getModules()) {
            if (module.getName().equals(data.getInternalName())) return module;
        }
        return null;
    }
}
