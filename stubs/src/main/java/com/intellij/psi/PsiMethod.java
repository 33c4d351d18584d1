// Stand-in for the IDE's Java view of a method: here the functions of the Kotlin stand-in trees, through UAST.
package com.intellij.psi;

public interface PsiMethod extends PsiModifierListOwner {
    String getName();

    boolean hasParameters();

    PsiType getReturnType();

    /** The Java body; null for a Kotlin function. */
    PsiCodeBlock getBody();

    PsiClass getContainingClass();

    /** Its parameters (an extension's receiver first); none unless given. */
    default PsiParameter[] getParameters() {
        return new PsiParameter[0];
    }
}
