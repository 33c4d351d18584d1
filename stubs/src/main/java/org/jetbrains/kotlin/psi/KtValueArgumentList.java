// Stand-in for the Kotlin plugin's parenthesized argument list.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtValueArgumentList extends KtElement {
    public KtValueArgumentList(PsiElement... children) {
        super(children);
    }

    public List<KtValueArgument> getArguments() {
        return childrenOfType(KtValueArgument.class);
    }
}
