// Stand-in for the Kotlin plugin's import list.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

import java.util.List;

public class KtImportList extends KtElement {
    public KtImportList(PsiElement... children) {
        super(children);
    }

    public List<KtImportDirective> getImports() {
        return childrenOfType(KtImportDirective.class);
    }

    /** Adds an import on its own line, as the host's edit puts it. */
    @Override
    public PsiElement add(PsiElement element) {
        super.add(element);
        super.add(new LeafPsiElement(null, "\n"));
        return element;
    }
}
