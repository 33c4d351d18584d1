// Stand-in for the IDE's project utilities: only what the plugin calls.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;

public final class ProjectUtil {
    public static Module[] getModules(Project project) {
        return project.modules.toArray(new Module[0]);
    }
}
