// Stand-in for the IDE's primitive type constants: only those the plugin reads.
package com.intellij.psi;

public final class PsiTypes {
    private static final PsiPrimitiveType VOID = new PsiPrimitiveType("void");

    public static PsiPrimitiveType voidType() {
        return VOID;
    }
}
