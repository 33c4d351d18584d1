// Stand-in for the IDE's leaf PSI node: a token of the given type holding its own text.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends PsiElementBase {
    private final IElementType elementType;
    private final String text;

    public LeafPsiElement(IElementType elementType, String text) {
        this.elementType = elementType;
        this.text = text;
    }

    public IElementType getElementType() {
        return elementType;
    }

    @Override
    public String getText() {
        return text;
    }
}
