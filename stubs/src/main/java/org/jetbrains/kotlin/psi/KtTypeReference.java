// Stand-in for the Kotlin plugin's type reference: a type as written, its resolved type given.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtTypeReference extends KtElement {
    public KtTypeReference(PsiElement... children) {
        super(children);
    }
}
