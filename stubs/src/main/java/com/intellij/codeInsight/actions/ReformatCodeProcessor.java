// Stand-in for the IDE's reformatting of a module: the stand-in host has no code style, so it reports the module as kept as written.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class ReformatCodeProcessor {
    private final Module module;

    public ReformatCodeProcessor(Project project, Module module, boolean processChangedTextOnly) {
        this.module = module;
    }

    public void run() {
        System.out.println("Reformat module " + module.getName() + ": no code style in the stand-in host, files kept as written");
    }
}
