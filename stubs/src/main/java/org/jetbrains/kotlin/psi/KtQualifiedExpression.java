// Stand-in for the Kotlin plugin's qualified expression: receiver, then selector.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public abstract class KtQualifiedExpression extends KtExpression {
    protected KtQualifiedExpression(PsiElement... children) {
        super(children);
    }

    public KtExpression getReceiverExpression() {
        return childOfType(KtExpression.class);
    }

    public KtExpression getSelectorExpression() {
        List<KtExpression> expressions = childrenOfType(KtExpression.class);
        return expressions.size() < 2 ? null : expressions.get(expressions.size() - 1);
    }
}
