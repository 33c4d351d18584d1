// Stand-in for the Kotlin plugin's parameter list.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtParameterList extends KtElement {
    public KtParameterList(PsiElement... children) {
        super(children);
    }

    public List<KtParameter> getParameters() {
        return childrenOfType(KtParameter.class);
    }
}
