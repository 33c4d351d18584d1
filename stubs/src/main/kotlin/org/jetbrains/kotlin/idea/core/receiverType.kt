// Stand-in for the Kotlin plugin's receiver type of a call: the type of its implicit receiver, else of the expression
// it is called on, as given (no Kotlin analysis here).
package org.jetbrains.kotlin.idea.core

import com.intellij.psi.PsiType
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtQualifiedExpression

fun KtCallExpression.receiverType(): PsiType? =
    implicitReceiverType ?: (parent as? KtQualifiedExpression)?.takeIf { it.selectorExpression == this }?.receiverExpression?.expressionType
