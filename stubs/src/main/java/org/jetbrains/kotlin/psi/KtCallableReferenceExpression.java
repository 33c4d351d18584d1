// Stand-in for the Kotlin plugin's callable reference `Receiver::name`: it resolves through its last name.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtCallableReferenceExpression extends KtExpression {
    public KtCallableReferenceExpression(PsiElement... children) {
        super(children);
    }

    public KtNameReferenceExpression getCallableReference() {
        List<KtNameReferenceExpression> names = childrenOfType(KtNameReferenceExpression.class);
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }
}
