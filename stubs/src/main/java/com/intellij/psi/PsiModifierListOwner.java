// Stand-in for the IDE's owner of modifiers, asked by name ("static", "private", ...).
package com.intellij.psi;

public interface PsiModifierListOwner extends PsiElement {
    boolean hasModifierProperty(String name);
}
