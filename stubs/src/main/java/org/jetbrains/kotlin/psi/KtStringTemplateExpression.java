// Stand-in for the Kotlin plugin's string literal, quotes included in its text.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtStringTemplateExpression extends KtExpression {
    public KtStringTemplateExpression(PsiElement... children) {
        super(children);
    }
}
