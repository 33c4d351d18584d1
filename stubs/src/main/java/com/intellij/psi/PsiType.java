// Stand-in for the IDE's Java type: a type by its canonical text, with the supertypes it was given.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public abstract class PsiType {
    public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

    public abstract String getCanonicalText();

    /** The class type of that name (no class index here: any name gives its type). */
    public static PsiClassType getTypeByName(String qualifiedName, Project project, GlobalSearchScope scope) {
        return new PsiClassType(qualifiedName);
    }

    public String getPresentableText() {
        String text = getCanonicalText();
        return text.substring(text.lastIndexOf('.') + 1);
    }

    public boolean equalsToText(String text) {
        return getCanonicalText().equals(text);
    }

    /** The direct supertypes. */
    public PsiType[] getSuperTypes() {
        return EMPTY_ARRAY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiType && o.getClass() == getClass() && ((PsiType) o).getCanonicalText().equals(getCanonicalText());
    }

    @Override
    public int hashCode() {
        return getCanonicalText().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getCanonicalText();
    }
}
