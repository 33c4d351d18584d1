// Stand-in for the Kotlin plugin's declaration PSI.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public abstract class KtDeclaration extends KtExpression {
    protected KtDeclaration(PsiElement... children) {
        super(children);
    }

    /** Whether a modifier keyword leaf of the given type (e.g. `override`) is among this declaration's children. */
    public boolean hasModifier(IElementType modifier) {
        for (LeafPsiElement leaf : childrenOfType(LeafPsiElement.class)) {
            if (leaf.getElementType() == modifier) return true;
        }
        return false;
    }
}
