// Stand-in for the Kotlin plugin's `receiver.selector` expression.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtDotQualifiedExpression extends KtQualifiedExpression {
    public KtDotQualifiedExpression(PsiElement... children) {
        super(children);
    }
}
