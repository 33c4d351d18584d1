// Stand-in for the IDE's keys of imported project data: only those the plugin reads.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.ModuleData;

public final class ProjectKeys {
    public static final Key<ModuleData> MODULE = new Key<>(ModuleData.class.getName());
}
