// Stand-in for the IDE's listener of a renamed or moved element: only its type.
package com.intellij.refactoring.listeners;

public interface RefactoringElementListener {
}
