// Stand-in for the IDE's module lookup: the project's module whose folder holds the element's file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

public final class ModuleUtilCore {
    public static Module findModuleForPsiElement(PsiElement element) {
        PsiFile file = element.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        if (virtualFile == null) return null;
        for (Module module : ProjectUtil.getModules(file.getProject())) {
            if (GlobalSearchScope.moduleScope(module).contains(virtualFile)) return module;
        }
        return null;
    }
}
