// Stand-in for the IDE's field PSI: its name and type.
package com.intellij.psi;

public interface PsiField extends PsiElement {
    String getName();

    PsiType getType();

    default boolean textContains(char c) {
        return getText().indexOf(c) >= 0;
    }
}
