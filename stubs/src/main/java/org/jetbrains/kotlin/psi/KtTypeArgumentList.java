// Stand-in for the Kotlin plugin's type arguments of a call (`<A, B>`): the type references between the brackets.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtTypeArgumentList extends KtElement {
    public KtTypeArgumentList(PsiElement... children) {
        super(children);
    }
}
