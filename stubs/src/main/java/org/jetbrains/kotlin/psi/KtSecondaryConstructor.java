// Stand-in for the Kotlin plugin's secondary constructor: it holds the call it delegates to (`: this(...)`).
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtSecondaryConstructor extends KtFunction {
    public KtSecondaryConstructor(PsiElement... children) {
        super(children);
    }

    public KtCallElement getDelegationCall() {
        return childOfType(KtCallExpression.class);
    }
}
