// Stand-in for the Kotlin plugin's named function (`fun name(...) {...}`).
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtNamedFunction extends KtFunction {
    public KtNamedFunction(PsiElement... children) {
        super(children);
    }
}
