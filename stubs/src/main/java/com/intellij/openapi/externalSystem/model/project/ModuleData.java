// Stand-in for the IDE's imported data of a module: its id in the build and the name of its IDE module.
package com.intellij.openapi.externalSystem.model.project;

public class ModuleData {
    private final String id;
    private final String internalName;

    public ModuleData(String id, String internalName) {
        this.id = id;
        this.internalName = internalName;
    }

    public String getId() {
        return id;
    }

    public String getInternalName() {
        return internalName;
    }
}
