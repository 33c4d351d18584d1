// Stand-in for the Kotlin plugin's string template entry: literal text, or `$name` / `${expression}`.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtStringTemplateEntry extends KtElement {
    public KtStringTemplateEntry(PsiElement... children) {
        super(children);
    }

    /** The interpolated expression; null for literal text. */
    public KtExpression getExpression() {
        return childOfType(KtExpression.class);
    }
}
