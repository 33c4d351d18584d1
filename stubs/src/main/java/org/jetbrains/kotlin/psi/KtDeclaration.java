// Stand-in for the Kotlin plugin's declaration PSI.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public abstract class KtDeclaration extends KtExpression {
    protected KtDeclaration(PsiElement... children) {
        super(children);
    }
}
