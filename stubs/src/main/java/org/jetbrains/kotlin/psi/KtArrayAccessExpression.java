// Stand-in for the Kotlin plugin's index expression `array[indices]`.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtArrayAccessExpression extends KtExpression {
    public KtArrayAccessExpression(PsiElement... children) {
        super(children);
    }

    public KtExpression getArrayExpression() {
        return childOfType(KtExpression.class);
    }

    public List<KtExpression> getIndexExpressions() {
        List<KtExpression> expressions = childrenOfType(KtExpression.class);
        // Indices are expression children after the first here; the Kotlin plugin reads them from
        // an indices node.
        return expressions.subList(Math.min(1, expressions.size()), expressions.size());
    }
}
