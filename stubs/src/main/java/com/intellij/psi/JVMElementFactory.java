// Stand-in for the IDE's factory of JVM members from text, for one language.
package com.intellij.psi;

public interface JVMElementFactory {
    PsiMethod createMethodFromText(String text, PsiElement context);
}
