// Stand-in for the Kotlin plugin's object declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtObjectDeclaration extends KtClassOrObject {
    public KtObjectDeclaration(PsiElement... children) {
        super(children);
    }
}
