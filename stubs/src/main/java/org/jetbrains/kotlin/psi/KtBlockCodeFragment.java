// Stand-in for the Kotlin plugin's block code fragment: statements made from text, kept as an element.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtBlockCodeFragment extends KtElement {
    public KtBlockCodeFragment(PsiElement... children) {
        super(children);
    }
}
