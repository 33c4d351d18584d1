// Stand-in for the IDE's PSI reference: a range of an element that resolves to another element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
    PsiReference[] EMPTY_ARRAY = new PsiReference[0];

    PsiElement getElement();

    TextRange getRangeInElement();

    PsiElement resolve();

    String getCanonicalText();

    default Object[] getVariants() {
        return new Object[0];
    }
}
