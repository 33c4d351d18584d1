// Stand-in for the Kotlin plugin's import list.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtImportList extends KtElement {
    public KtImportList(PsiElement... children) {
        super(children);
    }

    public List<KtImportDirective> getImports() {
        return childrenOfType(KtImportDirective.class);
    }
}
