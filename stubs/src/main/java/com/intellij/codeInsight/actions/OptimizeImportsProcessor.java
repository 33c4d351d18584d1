// Stand-in for the IDE's import optimizer: there is no Kotlin resolution here to tell unused imports, so they stay.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OptimizeImportsProcessor {
    public OptimizeImportsProcessor(Project project, PsiFile file) {
    }

    public void run() {
    }
}
