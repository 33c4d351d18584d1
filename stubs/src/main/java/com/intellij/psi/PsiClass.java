// Stand-in for the IDE's Java view of a class: here the classes of the Kotlin stand-in trees, through UAST.
package com.intellij.psi;

public interface PsiClass extends PsiModifierListOwner {
    String getName();

    String getQualifiedName();

    PsiMethod[] getMethods();

    default boolean isEnum() {
        return false;
    }

    default PsiMethod[] findMethodsByName(String name, boolean checkBases) {
        return java.util.Arrays.stream(getMethods()).filter(m -> name.equals(m.getName())).toArray(PsiMethod[]::new);
    }
}
