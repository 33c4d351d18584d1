// Stand-in for the Kotlin plugin's PSI element: a tree node (see PsiElementBase) that also carries what the
// Kotlin resolver would compute, as tests and the host start give it: the element it resolves to, its type,
// and the type of its implicit receiver. Nothing here computes them: no Kotlin parser or analysis runs.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.PsiElementBase;

public abstract class KtElement extends PsiElementBase {
    private PsiElement resolveTarget;
    private PsiType expressionType;
    private PsiType implicitReceiverType;

    protected KtElement(PsiElement... children) {
        super(children);
    }

    /** A reference over the whole element, resolving to its resolve target. */
    protected PsiReference targetReference() {
        KtElement element = this;
        return new PsiReference() {
            @Override
            public PsiElement getElement() {
                return element;
            }

            @Override
            public TextRange getRangeInElement() {
                return new TextRange(0, element.getTextLength());
            }

            @Override
            public PsiElement resolve() {
                return element.getResolveTarget();
            }

            @Override
            public String getCanonicalText() {
                return element.getText();
            }
        };
    }

    public KtFile getContainingKtFile() {
        return (KtFile) getContainingFile();
    }

    /** The declaration this element resolves to, as given; null when unresolved. */
    public PsiElement getResolveTarget() {
        return resolveTarget;
    }

    public void setResolveTarget(PsiElement resolveTarget) {
        this.resolveTarget = resolveTarget;
    }

    /** The type of this expression or declaration, as given; null when unknown. */
    public PsiType getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(PsiType expressionType) {
        this.expressionType = expressionType;
    }

    /** The type of the implicit receiver of a call, or of a lambda with receiver, as given. */
    public PsiType getImplicitReceiverType() {
        return implicitReceiverType;
    }

    public void setImplicitReceiverType(PsiType implicitReceiverType) {
        this.implicitReceiverType = implicitReceiverType;
    }

    /** The visit of this element's kind by [visitor], and its result. */
    public <R, D> R accept(KtVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    /** A Kotlin visitor visits this element by its kind; another visits it as an element. */
    @Override
    public void accept(PsiElementVisitor visitor) {
        if (visitor instanceof KtVisitor<?, ?> ktVisitor) ktVisitor.visit(this, null);
        else super.accept(visitor);
    }
}
