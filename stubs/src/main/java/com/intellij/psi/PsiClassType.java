// Stand-in for the IDE's class type: a class by its qualified name, with its direct supertypes as given.
package com.intellij.psi;

public class PsiClassType extends PsiType {
    private final String canonicalText;
    private final PsiType[] superTypes;

    public PsiClassType(String canonicalText, PsiType... superTypes) {
        this.canonicalText = canonicalText;
        this.superTypes = superTypes;
    }

    @Override
    public String getCanonicalText() {
        return canonicalText;
    }

    @Override
    public PsiType[] getSuperTypes() {
        return superTypes.clone();
    }
}
