// Stand-in for the IDE's run configuration that follows renames and moves of the elements it names.
package com.intellij.execution.configurations;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;

public interface RefactoringListenerProvider {
    RefactoringElementListener getRefactoringElementListener(PsiElement element);
}
