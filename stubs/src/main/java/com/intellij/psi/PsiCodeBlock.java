// Stand-in for the IDE's Java code block.
package com.intellij.psi;

public interface PsiCodeBlock extends PsiElement {
    PsiStatement[] getStatements();
}
