// Stand-in for the IDE's class type written in source: a class type that resolves to the class it was given.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiType;

public class PsiClassReferenceType extends PsiClassType {
    private final PsiClass resolved;

    public PsiClassReferenceType(String canonicalText, PsiClass resolved, PsiType... superTypes) {
        super(canonicalText, superTypes);
        this.resolved = resolved;
    }

    public PsiClass resolve() {
        return resolved;
    }

    public PsiJavaCodeReferenceElement getReference() {
        return this::getCanonicalText;
    }
}
