// Stand-in for the Kotlin plugin's block: its statements are its expression children.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtBlockExpression extends KtExpression {
    public KtBlockExpression(PsiElement... children) {
        super(children);
    }

    public List<KtExpression> getStatements() {
        return childrenOfType(KtExpression.class);
    }
}
