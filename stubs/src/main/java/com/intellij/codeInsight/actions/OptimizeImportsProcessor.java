// Stand-in for the IDE's import optimizer of a file: the stand-in host has no import analysis, so the imports stay
// as written; what is to run after it runs.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OptimizeImportsProcessor {
    private Runnable postRunnable;

    public OptimizeImportsProcessor(Project project, PsiFile file) {
    }

    public Runnable getPostRunnable() {
        return postRunnable;
    }

    public void setPostRunnable(Runnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    public void run() {
        if (postRunnable != null) postRunnable.run();
    }
}
