// Stand-in for the Kotlin plugin's callable declaration: an optional receiver type written before the name,
// value parameters, and a type written after them.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public abstract class KtCallableDeclaration extends KtNamedDeclaration {
    protected KtCallableDeclaration(PsiElement... children) {
        super(children);
    }

    public KtTypeReference getReceiverTypeReference() {
        PsiElement identifier = getNameIdentifier();
        for (PsiElement child : getChildren()) {
            if (child == identifier) return null;
            if (child instanceof KtTypeReference) return (KtTypeReference) child;
        }
        return null;
    }

    public KtTypeReference getTypeReference() {
        KtTypeReference receiver = getReceiverTypeReference();
        for (KtTypeReference reference : childrenOfType(KtTypeReference.class)) {
            if (reference != receiver) return reference;
        }
        return null;
    }

    public KtParameterList getValueParameterList() {
        return childOfType(KtParameterList.class);
    }

    public List<KtParameter> getValueParameters() {
        KtParameterList list = getValueParameterList();
        return list == null ? List.of() : list.getParameters();
    }
}
