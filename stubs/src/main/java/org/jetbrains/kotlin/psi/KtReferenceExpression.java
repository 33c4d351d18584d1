// Stand-in for the Kotlin plugin's reference expression: its reference resolves to the given target.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.util.TextRange;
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
        KtReferenceExpression element = this;
        return new PsiReference() {
            @Override
            public PsiElement getElement() {
                return element;
            }

            @Override
            public TextRange getRangeInElement() {
                return new TextRange(0, element.getTextLength());
            }

            @Override
            public PsiElement resolve() {
                return element.getResolveTarget();
            }

            @Override
            public String getCanonicalText() {
                return element.getText();
            }
        };
    }
}
