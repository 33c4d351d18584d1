// Stand-in for the IDE's Java statement.
package com.intellij.psi;

public interface PsiStatement extends PsiElement {
}
