// Stand-in for the IDE's annotation PSI: its class name and its attributes.
package com.intellij.psi;

public interface PsiAnnotation {
    String getQualifiedName();

    PsiAnnotationParameterList getParameterList();
}
