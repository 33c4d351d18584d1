// Stand-in for the Kotlin plugin's function: its body is the expression after its parameters.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public abstract class KtFunction extends KtCallableDeclaration {
    protected KtFunction(PsiElement... children) {
        super(children);
    }

    public KtExpression getBodyExpression() {
        KtExpression body = null;
        for (PsiElement child : getChildren()) {
            if (child instanceof KtExpression) body = (KtExpression) child;
        }
        return body;
    }
}
