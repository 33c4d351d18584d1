// Stand-in for the IDE's module helpers: the module whose folder holds an element's file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.ProjectUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class ModuleUtilCore {
    public static Module findModuleForPsiElement(PsiElement element) {
        PsiFile file = element.getContainingFile();
        if (file == null || file.getVirtualFile() == null) return null;
        for (Module module : ProjectUtil.getModules(file.getProject())) {
            if (module.getModuleContentScope().contains(file.getVirtualFile())) return module;
        }
        return null;
    }
}
