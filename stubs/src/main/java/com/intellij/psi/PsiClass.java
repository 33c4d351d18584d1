// Stand-in for the IDE's Java view of a class: here the classes of the Kotlin stand-in trees, through UAST.
package com.intellij.psi;

public interface PsiClass extends PsiModifierListOwner {
    String getName();

    String getQualifiedName();

    PsiMethod[] getMethods();

    /** The annotations, fields (inherited ones too) and enclosing class, as given: the Kotlin stand-in classes have none. */
    default PsiAnnotation[] getAnnotations() {
        return new PsiAnnotation[0];
    }

    default PsiField[] getAllFields() {
        return new PsiField[0];
    }

    default PsiClass getContainingClass() {
        return null;
    }

    default boolean isEnum() {
        return false;
    }

    /** The direct superclasses and interfaces, as given. */
    default PsiClass[] getSupers() {
        return new PsiClass[0];
    }

    /** Whether {@code base} is a direct super of this class, or any super when {@code checkDeep}. */
    default boolean isInheritor(PsiClass base, boolean checkDeep) {
        for (PsiClass superClass : getSupers()) {
            if (java.util.Objects.equals(superClass.getQualifiedName(), base.getQualifiedName())
                || checkDeep && superClass.isInheritor(base, true)) return true;
        }
        return false;
    }

    default PsiMethod[] findMethodsByName(String name, boolean checkBases) {
        return java.util.Arrays.stream(getMethods()).filter(m -> name.equals(m.getName())).toArray(PsiMethod[]::new);
    }
}
