// Stand-in for the IDE's type utilities: the class of a class type, known by its name (no class index here).
package com.intellij.psi.util

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.impl.light.LightPsiClass

object PsiTypesUtil {
    fun getPsiClass(type: PsiType): PsiClass? = (type as? PsiClassType)?.let { LightPsiClass(it.canonicalText) }
}
