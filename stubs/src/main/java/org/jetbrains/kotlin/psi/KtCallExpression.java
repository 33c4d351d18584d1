// Stand-in for the Kotlin plugin's call expression: callee, then value arguments, then lambda arguments.
// It resolves through its callee's reference.
// Its own reference, the `invoke` operator's, resolves to the target given to the call itself.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

public class KtCallExpression extends KtExpression implements KtCallElement {
    public KtCallExpression(PsiElement... children) {
        super(children);
    }

    @Override
    public PsiReference getReference() {
        return targetReference();
    }

    @Override
    public KtExpression getCalleeExpression() {
        return childOfType(KtExpression.class);
    }

    @Override
    public KtValueArgumentList getValueArgumentList() {
        return childOfType(KtValueArgumentList.class);
    }

    @Override
    public List<KtValueArgument> getValueArguments() {
        List<KtValueArgument> arguments = new ArrayList<>();
        KtValueArgumentList list = getValueArgumentList();
        if (list != null) arguments.addAll(list.getArguments());
        arguments.addAll(getLambdaArguments());
        return arguments;
    }

    @Override
    public List<KtLambdaArgument> getLambdaArguments() {
        return childrenOfType(KtLambdaArgument.class);
    }
}
