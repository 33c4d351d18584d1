// Stand-in for the Kotlin plugin's value argument: it holds the argument expression.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtValueArgument extends KtElement {
    public KtValueArgument(PsiElement... children) {
        super(children);
    }

    public KtExpression getArgumentExpression() {
        return childOfType(KtExpression.class);
    }

    /** The name of a named argument (`name = value`): its identifier leaf; null for a positional argument. */
    public PsiElement getArgumentName() {
        for (LeafPsiElement leaf : childrenOfType(LeafPsiElement.class)) {
            if (leaf.getElementType() == KtTokens.IDENTIFIER) return leaf;
        }
        return null;
    }
}
