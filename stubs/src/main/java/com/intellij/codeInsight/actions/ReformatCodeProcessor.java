// Stand-in for the IDE's reformatting of a module or a file: the stand-in host has no code style, so it reports what
// it was given as kept as written; what is to run after it runs.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class ReformatCodeProcessor {
    private final Module module;
    private final PsiFile file;
    private Runnable postRunnable;

    public ReformatCodeProcessor(Project project, Module module, boolean processChangedTextOnly) {
        this.module = module;
        this.file = null;
    }

    public ReformatCodeProcessor(PsiFile file, boolean processChangedTextOnly) {
        this.module = null;
        this.file = file;
    }

    public Runnable getPostRunnable() {
        return postRunnable;
    }

    public void setPostRunnable(Runnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    public void run() {
        String what = module != null ? "module " + module.getName() : "file " + file.getName();
        System.out.println("Reformat " + what + ": no code style in the stand-in host, files kept as written");
        if (postRunnable != null) postRunnable.run();
    }
}
