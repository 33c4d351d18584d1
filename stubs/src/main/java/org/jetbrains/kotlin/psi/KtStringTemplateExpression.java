// Stand-in for the Kotlin plugin's string literal, quotes included in its text; its entries are between them.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtStringTemplateExpression extends KtExpression {
    public KtStringTemplateExpression(PsiElement... children) {
        super(children);
    }

    public List<KtStringTemplateEntry> getEntries() {
        return childrenOfType(KtStringTemplateEntry.class);
    }
}
