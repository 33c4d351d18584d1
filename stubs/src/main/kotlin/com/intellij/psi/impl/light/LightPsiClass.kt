// Stand-in for the IDE's light class: a class known by its qualified name and the supers given, in no file, with no
// members; it is an enum when a class of that name on the class path is one.
package com.intellij.psi.impl.light

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.impl.PsiElementBase

class LightPsiClass(private val qualifiedName: String, private vararg val supers: PsiClass) : PsiElementBase(), PsiClass {
    override fun getName() = qualifiedName.substringAfterLast('.')

    override fun getQualifiedName() = qualifiedName

    override fun getMethods() = arrayOf<PsiMethod>()

    override fun getSupers() = arrayOf(*supers)

    override fun hasModifierProperty(name: String) = false

    override fun isEnum() = runCatching { Class.forName(qualifiedName).isEnum }.getOrDefault(false)

    override fun toString() = "LightPsiClass($qualifiedName)"
}
