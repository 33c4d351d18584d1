// Stand-in for the IDE's reformatting of a module or a file: the stand-in host has no code style, so it reports the module as kept as written.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class ReformatCodeProcessor {
    private final Module module;
    private Runnable postRunnable;

    public ReformatCodeProcessor(Project project, Module module, boolean processChangedTextOnly) {
        this.module = module;
    }

    /** The reformatting of one file: kept as written too; what is to run after it runs. */
    public ReformatCodeProcessor(PsiFile file, boolean processChangedTextOnly) {
        this.module = null;
    }

    public Runnable getPostRunnable() {
        return postRunnable;
    }

    public void setPostRunnable(Runnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    public void run() {
        if (module != null) System.out.println("Reformat module " + module.getName() + ": no code style in the stand-in host, files kept as written");
        if (postRunnable != null) postRunnable.run();
    }
}
