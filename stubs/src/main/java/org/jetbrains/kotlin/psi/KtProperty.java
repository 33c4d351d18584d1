// Stand-in for the Kotlin plugin's property or local variable: its initializer is the expression after `=`.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtProperty extends KtCallableDeclaration {
    public KtProperty(PsiElement... children) {
        super(children);
    }

    public KtExpression getInitializer() {
        return childOfType(KtExpression.class);
    }
}
