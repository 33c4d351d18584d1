// Stand-in for the IDE's PSI directory: a folder on disk of a project, whose files are read through PsiManager.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A plain class that holds a project and a folder, unlike IntelliJ, where PsiDirectory is an
 * interface extending PsiElement and its instances come from PsiManager.
 */
public class PsiDirectory {
    private final Project project;
    private final VirtualFile virtualFile;

    public PsiDirectory(Project project, VirtualFile virtualFile) {
        this.project = project;
        this.virtualFile = virtualFile;
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public PsiDirectory findSubdirectory(String name) {
        VirtualFile child = virtualFile.findChild(name);
        return child == null || !child.isDirectory() ? null : new PsiDirectory(project, child);
    }

    public PsiDirectory createSubdirectory(String name) {
        return new PsiDirectory(project, virtualFile.createChildDirectory(this, name));
    }

    /** A new empty file in this folder. */
    public PsiFile createFile(String name) {
        return PsiManager.getInstance(project).findFile(virtualFile.getFileSystem().createChildFile(this, virtualFile, name));
    }

    public PsiFile findFile(String name) {
        return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(new File(virtualFile.getPath(), name)));
    }
}
