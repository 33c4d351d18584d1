// Stand-in for the Kotlin plugin's PSI visitor without result or data.
package org.jetbrains.kotlin.psi;

/**
 * Unlike the Kotlin plugin, only these two kinds get one-argument visits here.
 */
public class KtVisitorVoid extends KtVisitor<Void, Void> {
    public void visitCallExpression(KtCallExpression expression) {
        super.visitCallExpression(expression, null);
    }

    public void visitNamedFunction(KtNamedFunction function) {
        super.visitNamedFunction(function, null);
    }

    @Override
    public final Void visitCallExpression(KtCallExpression expression, Void data) {
        visitCallExpression(expression);
        return null;
    }

    @Override
    public final Void visitNamedFunction(KtNamedFunction function, Void data) {
        visitNamedFunction(function);
        return null;
    }
}
