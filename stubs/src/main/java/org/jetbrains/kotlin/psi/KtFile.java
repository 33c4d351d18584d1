// Stand-in for the Kotlin plugin's file: package directive, import list and top-level declarations. A Kotlin
// file read from disk with no tree given is one leaf holding its text (there is no Kotlin parser here).
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import org.jetbrains.kotlin.name.FqName;

import java.util.List;

public class KtFile extends KtElement implements PsiFile {
    private final Project project;
    private final String name;
    private VirtualFile virtualFile;

    public KtFile(Project project, String name, PsiElement... children) {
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

    /**
     * Calls visitFile even for a Kotlin visitor; the Kotlin plugin's file hands a Kotlin visitor
     * to its Kotlin visit instead.
     */
    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitFile(this);
    }

    public KtPackageDirective getPackageDirective() {
        return childOfType(KtPackageDirective.class);
    }

    public FqName getPackageFqName() {
        KtPackageDirective directive = getPackageDirective();
        return directive == null ? FqName.ROOT : directive.getFqName();
    }

    public String getPackageName() {
        return getPackageFqName().asString();
    }

    public KtImportList getImportList() {
        return childOfType(KtImportList.class);
    }

    public List<KtImportDirective> getImportDirectives() {
        KtImportList list = getImportList();
        return list == null ? List.of() : list.getImports();
    }

    public List<KtDeclaration> getDeclarations() {
        return childrenOfType(KtDeclaration.class);
    }
}
