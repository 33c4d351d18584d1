// Stand-in for the IDE's PSI element: a node of a file's tree, with its text, offsets and references.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    PsiElement getParent();

    PsiElement[] getChildren();

    PsiElement getFirstChild();

    PsiElement getLastChild();

    PsiElement getPrevSibling();

    PsiFile getContainingFile();

    String getText();

    TextRange getTextRange();

    int getTextOffset();

    int getStartOffsetInParent();

    int getTextLength();

    /** The deepest element at {@code offset}, relative to this element's start. */
    PsiElement findElementAt(int offset);

    boolean isValid();

    PsiReference getReference();

    PsiReference[] getReferences();

    void accept(PsiElementVisitor visitor);

    void acceptChildren(PsiElementVisitor visitor);

    PsiElement add(PsiElement element);

    PsiElement addBefore(PsiElement element, PsiElement anchor);

    PsiElement addAfter(PsiElement element, PsiElement anchor);

    PsiElement replace(PsiElement newElement);

    void delete();

    /** The language of the element's file, by its extension; null for a file of no language known here. */
    default Language getLanguage() {
        PsiFile file = getContainingFile();
        return file != null && file.getName().endsWith(".kt") ? Language.findLanguageByID("kotlin") : null;
    }
}
