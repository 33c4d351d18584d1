// Stand-in for the Kotlin plugin's PSI visitor with a result and data: an element's accept calls the visit method of
// its kind (see visit), each of which falls back to visitKtElement.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElementVisitor;

/**
 * Unlike the Kotlin plugin's visitor, whose visits fall back through wider kinds such as
 * visitExpression or visitDeclaration before visitKtElement, this stub has no such middle steps,
 * so a visitor relying on them reaches only visitKtElement here.
 */
public class KtVisitor<R, D> extends PsiElementVisitor {
    public R visitKtElement(KtElement element, D data) {
        visitElement(element);
        return null;
    }

    public R visitCallExpression(KtCallExpression expression, D data) {
        return visitKtElement(expression, data);
    }

    public R visitNamedFunction(KtNamedFunction function, D data) {
        return visitKtElement(function, data);
    }

    public R visitPrimaryConstructor(KtPrimaryConstructor constructor, D data) {
        return visitKtElement(constructor, data);
    }

    public R visitProperty(KtProperty property, D data) {
        return visitKtElement(property, data);
    }

    public R visitStringTemplateExpression(KtStringTemplateExpression expression, D data) {
        return visitKtElement(expression, data);
    }

    public R visitConstantExpression(KtConstantExpression expression, D data) {
        return visitKtElement(expression, data);
    }

    public R visitReferenceExpression(KtReferenceExpression expression, D data) {
        return visitKtElement(expression, data);
    }

    public R visitDotQualifiedExpression(KtDotQualifiedExpression expression, D data) {
        return visitKtElement(expression, data);
    }

    /** The visit of [element]'s kind. */
    R visit(KtElement element, D data) {
        if (element instanceof KtCallExpression call) return visitCallExpression(call, data);
        if (element instanceof KtNamedFunction function) return visitNamedFunction(function, data);
        if (element instanceof KtPrimaryConstructor constructor) return visitPrimaryConstructor(constructor, data);
        if (element instanceof KtProperty property) return visitProperty(property, data);
        if (element instanceof KtStringTemplateExpression template) return visitStringTemplateExpression(template, data);
        if (element instanceof KtConstantExpression constant) return visitConstantExpression(constant, data);
        if (element instanceof KtReferenceExpression reference) return visitReferenceExpression(reference, data);
        if (element instanceof KtDotQualifiedExpression qualified) return visitDotQualifiedExpression(qualified, data);
        return visitKtElement(element, data);
    }
}
