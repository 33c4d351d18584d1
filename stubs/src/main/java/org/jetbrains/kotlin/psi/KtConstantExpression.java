// Stand-in for the Kotlin plugin's constant (number, character, boolean, null): its kind is its element type
// (KtStubElementTypes).
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class KtConstantExpression extends KtExpression {
    private final IElementType elementType;

    public KtConstantExpression(IElementType elementType, PsiElement... children) {
        super(children);
        this.elementType = elementType;
    }

    public IElementType getElementType() {
        return elementType;
    }
}
