// Stand-in for the IDE's project: a folder opened by the host start, with its modules.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.List;

public class Project extends UserDataHolderBase {
    private final String name;
    final List<Module> modules = new ArrayList<>();

    public Project(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addModule(Module module) {
        modules.add(module);
    }
}
