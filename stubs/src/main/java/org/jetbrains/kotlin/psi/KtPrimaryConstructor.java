// Stand-in for the Kotlin plugin's primary constructor of a class (`class A(parameters)`).
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtPrimaryConstructor extends KtFunction {
    public KtPrimaryConstructor(PsiElement... children) {
        super(children);
    }

    public KtClassOrObject getContainingClassOrObject() {
        return (KtClassOrObject) getParent();
    }
}
