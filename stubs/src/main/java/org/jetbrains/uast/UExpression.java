// Stand-in for the IDE's UAST expression: its type and its constant value, when known.
package org.jetbrains.uast;

import com.intellij.psi.PsiType;
import org.jetbrains.kotlin.psi.KtElement;

public interface UExpression extends UElement {
    /** The type given to the expression's source; null when unknown. */
    default PsiType getExpressionType() {
        return getSourcePsi() instanceof KtElement ? ((KtElement) getSourcePsi()).getExpressionType() : null;
    }

    /** The constant value of the expression; null when it is not a constant. */
    default Object evaluate() {
        return null;
    }
}
