// Stand-in for the IDE's PSI visitor: visits an element; visitFile for files.
package com.intellij.psi;

public abstract class PsiElementVisitor {
    /** Visits nothing. */
    public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
    };

    public void visitElement(PsiElement element) {
    }

    public void visitFile(PsiFile file) {
        visitElement(file);
    }
}
