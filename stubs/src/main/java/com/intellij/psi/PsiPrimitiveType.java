// Stand-in for the IDE's primitive type.
package com.intellij.psi;

public class PsiPrimitiveType extends PsiType {
    private final String name;

    PsiPrimitiveType(String name) {
        this.name = name;
    }

    @Override
    public String getCanonicalText() {
        return name;
    }
}
