// Stand-in for the Kotlin plugin's supertype entry of a class or object: the type reference written there.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtSuperTypeListEntry extends KtElement {
    public KtSuperTypeListEntry(PsiElement... children) {
        super(children);
    }

    /** The entry's type when it is a named type (its type reference holds a user type). */
    public KtUserType getTypeAsUserType() {
        KtTypeReference reference = childOfType(KtTypeReference.class);
        return reference == null ? null : reference.childOfType(KtUserType.class);
    }
}
