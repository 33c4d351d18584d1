// Stand-in for the Kotlin plugin's class or object declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public abstract class KtClassOrObject extends KtNamedDeclaration {
    protected KtClassOrObject(PsiElement... children) {
        super(children);
    }

    public KtClassBody getBody() {
        return childOfType(KtClassBody.class);
    }

    /** The supertypes written after the name (`: A, B()`). */
    public List<KtSuperTypeListEntry> getSuperTypeListEntries() {
        return childrenOfType(KtSuperTypeListEntry.class);
    }

    public List<KtDeclaration> getDeclarations() {
        KtClassBody body = getBody();
        return body == null ? List.of() : body.getDeclarations();
    }
}
