// Stand-in for the Kotlin plugin's class body: braces around member declarations.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public class KtClassBody extends KtElement {
    public KtClassBody(PsiElement... children) {
        super(children);
    }

    public List<KtDeclaration> getDeclarations() {
        return childrenOfType(KtDeclaration.class);
    }
}
