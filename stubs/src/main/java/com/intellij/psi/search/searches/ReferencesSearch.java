// Stand-in for the IDE's reference search: every reference in the scope's files that resolves to the element
// (a UAST element standing for its source declaration).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Query;
import org.jetbrains.uast.UElement;

import java.util.ArrayList;
import java.util.List;

public final class ReferencesSearch {
    public static Query<PsiReference> search(PsiElement element) {
        return search(element, GlobalSearchScope.allScope(element.getProject()));
    }

    private static PsiElement source(PsiElement element) {
        return element instanceof UElement && ((UElement) element).getSourcePsi() != null ? ((UElement) element).getSourcePsi() : element;
    }

    public static Query<PsiReference> search(PsiElement element, GlobalSearchScope scope) {
        PsiElement target = source(element);
        return new Query<>(() -> {
            List<PsiReference> result = new ArrayList<>();
            PsiElementVisitor visitor = new PsiElementVisitor() {
                @Override
                public void visitElement(PsiElement e) {
                    for (PsiReference reference : e.getReferences()) {
                        // Only references whose resolve() gives the target count here; the IDE's
                        // search instead asks each candidate isReferenceTo, so references that
                        // match without resolving to it are missed.
                        if (target.equals(source(reference.resolve()))) result.add(reference);
                    }
                    e.acceptChildren(this);
                }

                @Override
                public void visitFile(PsiFile file) {
                    visitElement(file);
                }
            };
            // Every element of every file in scope is visited again each time the query is read,
            // with no word index.
            for (PsiFile file : PsiManager.getInstance(scope.getProject()).findFiles(scope)) file.accept(visitor);
            return result;
        });
    }
}
