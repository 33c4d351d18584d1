// Stand-in for the Kotlin plugin's reference expression: its reference resolves to the given target.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class KtReferenceExpression extends KtExpression {
    public KtReferenceExpression(PsiElement... children) {
        super(children);
    }

    /** The name referred to, as written. */
    public String getName() {
        return getText();
    }

    @Override
    public PsiReference getReference() {
        return targetReference();
    }
}
