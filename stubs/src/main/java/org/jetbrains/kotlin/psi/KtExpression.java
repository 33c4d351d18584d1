// Stand-in for the Kotlin plugin's expression PSI.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtExpression extends KtElement {
    public KtExpression(PsiElement... children) {
        super(children);
    }
}
