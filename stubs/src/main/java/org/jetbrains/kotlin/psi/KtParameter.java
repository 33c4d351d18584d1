// Stand-in for the Kotlin plugin's parameter; its type is given as the expression type.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtParameter extends KtCallableDeclaration {
    public KtParameter(PsiElement... children) {
        super(children);
    }

    /** The default value written after `=`. */
    public KtExpression getDefaultValue() {
        return childOfType(KtExpression.class);
    }
}
