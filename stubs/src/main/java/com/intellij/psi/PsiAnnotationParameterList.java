// Stand-in for the IDE's annotation attribute list.
package com.intellij.psi;

public interface PsiAnnotationParameterList {
    PsiNameValuePair[] getAttributes();
}
