// Stand-in for the IDE's comment PSI.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
