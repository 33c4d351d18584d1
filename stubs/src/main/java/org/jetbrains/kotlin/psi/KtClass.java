// Stand-in for the Kotlin plugin's class declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtClass extends KtClassOrObject {
    public KtClass(PsiElement... children) {
        super(children);
    }
}
