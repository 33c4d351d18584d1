// Stand-in for the IDE's Java run helpers: only what the plugin calls.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiClass;

public final class JavaExecutionUtil {
    /** The class's simple name. */
    public static String getPresentableClassName(String qualifiedName) {
        return qualifiedName == null ? null : qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }

    public static String getRuntimeQualifiedName(PsiClass psiClass) {
        return psiClass.getQualifiedName();
    }

    public static Module findModule(PsiClass psiClass) {
        return ModuleUtilCore.findModuleForPsiElement(psiClass);
    }
}
