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

    /** The class a value of this type is boxed in: {@code int} in {@code java.lang.Integer}. */
    public String getBoxedTypeName() {
        String boxed = name.equals("int") ? "Integer" : name.equals("char") ? "Character" : name;
        return "java.lang." + Character.toUpperCase(boxed.charAt(0)) + boxed.substring(1);
    }
}
