// Stand-in for the IDE's listener of a renamed or moved element that handles both alike, and their undo.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public abstract class RefactoringElementAdapter implements RefactoringElementListener {
    protected abstract void elementRenamedOrMoved(PsiElement newElement);

    public abstract void undoElementMovedOrRenamed(PsiElement newElement, String oldQualifiedName);
}
