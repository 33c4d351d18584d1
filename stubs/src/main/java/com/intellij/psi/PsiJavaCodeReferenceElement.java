// Stand-in for the IDE's reference to a class by name.
package com.intellij.psi;

public interface PsiJavaCodeReferenceElement {
    String getQualifiedName();
}
