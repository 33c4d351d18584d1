// Stand-in for the Kotlin plugin's named declaration: the name is its identifier leaf; top-level and member
// declarations have a qualified name.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.kotlin.lexer.KtTokens;
import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.Name;

public abstract class KtNamedDeclaration extends KtDeclaration {
    protected KtNamedDeclaration(PsiElement... children) {
        super(children);
    }

    public PsiElement getNameIdentifier() {
        for (LeafPsiElement leaf : childrenOfType(LeafPsiElement.class)) {
            if (leaf.getElementType() == KtTokens.IDENTIFIER) return leaf;
        }
        return null;
    }

    public String getName() {
        PsiElement identifier = getNameIdentifier();
        return identifier == null ? null : identifier.getText();
    }

    /** Package and enclosing classes, then the name; null for a local or unnamed declaration. */
    public FqName getFqName() {
        String name = getName();
        if (name == null) return null;
        PsiElement parent = getParent();
        if (parent instanceof KtFile) return ((KtFile) parent).getPackageFqName().child(Name.identifier(name));
        if (parent instanceof KtClassBody && parent.getParent() instanceof KtClassOrObject) {
            FqName owner = ((KtClassOrObject) parent.getParent()).getFqName();
            return owner == null ? null : owner.child(Name.identifier(name));
        }
        return null;
    }

    @Override
    public int getTextOffset() {
        PsiElement identifier = getNameIdentifier();
        return identifier == null ? super.getTextOffset() : identifier.getTextOffset();
    }
}
