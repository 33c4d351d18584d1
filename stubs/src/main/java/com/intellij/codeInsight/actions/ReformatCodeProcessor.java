// Stand-in for the IDE's reformatting of a module: the stand-in host has no code style, so it reports the module as kept as written.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class ReformatCodeProcessor {
    private final Module module;

    private final PsiFile file;

    public ReformatCodeProcessor(Project project, Module module, boolean processChangedTextOnly) {
        this.module = module;
        this.file = null;
    }

    public ReformatCodeProcessor(PsiFile file, boolean processChangedTextOnly) {
        this.module = null;
        this.file = file;
    }

    public void run() {
        String what = module != null ? "module " + module.getName() : "file " + file.getName();
        System.out.println("Reformat " + what + ": no code style in the stand-in host, files kept as written");
    }
}
