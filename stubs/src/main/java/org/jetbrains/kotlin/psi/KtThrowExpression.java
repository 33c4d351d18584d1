// Stand-in for the Kotlin plugin's `throw expression`.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtThrowExpression extends KtExpression {
    public KtThrowExpression(PsiElement... children) {
        super(children);
    }

    public KtExpression getThrownExpression() {
        return childOfType(KtExpression.class);
    }
}
