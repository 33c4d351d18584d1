// Stand-in for the IDE's PSI file of a file type the plugin has no tree for: one leaf with the file's text.
// The YAML file extends it with its own tree; the Kotlin file, a Kotlin element too, repeats its few members.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;

public class PsiFileImpl extends PsiElementBase implements PsiFile {
    private final Project project;
    private final String name;
    private VirtualFile virtualFile;

    public PsiFileImpl(Project project, String name, PsiElement... children) {
        super(children);
        this.project = project;
        this.name = name;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public void setVirtualFile(VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitFile(this);
    }
}
