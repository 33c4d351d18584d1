// Stand-in for the Kotlin plugin's simple name reference: the name is its text.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtNameReferenceExpression extends KtReferenceExpression {
    public KtNameReferenceExpression(PsiElement... children) {
        super(children);
    }

    public String getReferencedName() {
        return getText();
    }
}
