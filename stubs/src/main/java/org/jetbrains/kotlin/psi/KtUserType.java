// Stand-in for the Kotlin plugin's named type (`a.B<C>`) inside a type reference: its name reference.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtUserType extends KtElement {
    public KtUserType(PsiElement... children) {
        super(children);
    }

    public KtNameReferenceExpression getReferenceExpression() {
        return childOfType(KtNameReferenceExpression.class);
    }
}
