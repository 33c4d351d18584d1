// Stand-in for the Kotlin plugin's package directive: `package a.b`.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.name.FqName;

public class KtPackageDirective extends KtElement {
    public KtPackageDirective(PsiElement... children) {
        super(children);
    }

    public FqName getFqName() {
        return new FqName(getText().trim().replaceFirst("^package\\s*", "").trim());
    }
}
