// Stand-in for the IDE's annotation attribute: its name and value.
package com.intellij.psi;

public interface PsiNameValuePair {
    String getName();

    PsiElement getValue();
}
