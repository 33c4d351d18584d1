// Stand-in for the IDE's main-method helpers: a main class has a static `main` with at most one parameter.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

public final class PsiMethodUtil {
    public static final Condition<PsiClass> MAIN_CLASS = PsiMethodUtil::hasMainMethod;

    public static boolean hasMainMethod(PsiClass psiClass) {
        for (PsiMethod method : psiClass.findMethodsByName("main", true)) {
            if (method.hasModifierProperty("static")) return true;
        }
        return false;
    }
}
