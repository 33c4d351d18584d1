// Stand-in for the IDE's pointer to a PSI element: the element while it is still valid.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
    E getElement();
}
