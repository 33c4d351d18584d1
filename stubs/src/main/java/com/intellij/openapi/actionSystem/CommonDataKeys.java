// Stand-in for the IDE's common data keys: only those the plugin reads.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public final class CommonDataKeys {
    public static final DataKey<Project> PROJECT = new DataKey<>("project");
    public static final DataKey<PsiFile> PSI_FILE = new DataKey<>("psi.File");
}
