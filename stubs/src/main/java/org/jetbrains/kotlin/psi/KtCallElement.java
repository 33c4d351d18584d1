// Stand-in for the Kotlin plugin's call element type.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface KtCallElement extends PsiElement {
    KtExpression getCalleeExpression();

    KtValueArgumentList getValueArgumentList();

    List<KtValueArgument> getValueArguments();

    List<KtLambdaArgument> getLambdaArguments();
}
