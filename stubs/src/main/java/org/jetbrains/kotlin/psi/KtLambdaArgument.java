// Stand-in for the Kotlin plugin's trailing lambda argument.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtLambdaArgument extends KtValueArgument {
    public KtLambdaArgument(PsiElement... children) {
        super(children);
    }

    public KtLambdaExpression getLambdaExpression() {
        return childOfType(KtLambdaExpression.class);
    }
}
