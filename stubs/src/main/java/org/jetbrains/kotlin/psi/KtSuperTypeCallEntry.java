// Stand-in for the Kotlin plugin's supertype entry that calls the supertype's constructor (`: Base(arguments)`): it
// holds that call, whose UAST element is the entry's.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public class KtSuperTypeCallEntry extends KtSuperTypeListEntry {
    public KtSuperTypeCallEntry(PsiElement... children) {
        super(children);
    }
}
