// Stand-in for the Kotlin plugin's value argument: it holds the argument expression.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtValueArgument extends KtElement {
    public KtValueArgument(PsiElement... children) {
        super(children);
    }

    public KtExpression getArgumentExpression() {
        return childOfType(KtExpression.class);
    }
}
