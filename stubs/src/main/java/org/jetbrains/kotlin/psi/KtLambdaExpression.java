// Stand-in for the Kotlin plugin's lambda: braces around its parameters and its body block. A lambda with
// receiver carries the receiver's type as its implicit receiver type.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtLambdaExpression extends KtExpression {
    public KtLambdaExpression(PsiElement... children) {
        super(children);
    }

    public KtBlockExpression getBodyExpression() {
        return childOfType(KtBlockExpression.class);
    }

    public List<KtParameter> getValueParameters() {
        KtParameterList list = childOfType(KtParameterList.class);
        return list == null ? List.of() : list.getParameters();
    }
}
