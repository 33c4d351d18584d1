// Stand-in for the IDE's code formatter: the stand-in host has no code style, so text is kept as written.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class CodeStyleManager {
    private static final CodeStyleManager instance = new CodeStyleManager();

    public static CodeStyleManager getInstance(Project project) {
        return instance;
    }

    public void reformatRange(PsiElement element, int startOffset, int endOffset) {
    }

    public PsiElement reformat(PsiElement element) {
        return element;
    }
}
