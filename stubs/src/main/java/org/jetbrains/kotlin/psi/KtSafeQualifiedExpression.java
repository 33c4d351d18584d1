// Stand-in for the Kotlin plugin's `receiver?.selector` expression.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtSafeQualifiedExpression extends KtQualifiedExpression {
    public KtSafeQualifiedExpression(PsiElement... children) {
        super(children);
    }
}
