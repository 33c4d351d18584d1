// Stand-in for the IDE's PSI file: the root of a file's tree, with its name and virtual file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    String getName();

    VirtualFile getVirtualFile();

    /** The file this one is a copy of (the completion copy); the file itself otherwise. */
    default PsiFile getOriginalFile() {
        return this;
    }

    /** The folder that holds the file on disk. */
    default PsiDirectory getContainingDirectory() {
        VirtualFile file = getVirtualFile();
        return file == null || file.getParent() == null ? null : new PsiDirectory(getProject(), file.getParent());
    }
}
