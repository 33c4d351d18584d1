// Stand-in for the IDE's Java code fragment: only its visibility checker type.
package com.intellij.psi;

public interface JavaCodeFragment {
    interface VisibilityChecker {
        enum Visibility { VISIBLE, NOT_VISIBLE }

        Visibility isDeclarationVisible(PsiElement declaration, PsiElement place);
    }
}
