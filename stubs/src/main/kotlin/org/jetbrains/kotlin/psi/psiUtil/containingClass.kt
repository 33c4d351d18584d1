// Stand-in for the Kotlin plugin's PSI helpers that find a declaration's enclosing class.
package org.jetbrains.kotlin.psi.psiUtil

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement

/** The class or object whose body declares this member; null for a top-level or local declaration. */
val KtDeclaration.containingClassOrObject: KtClassOrObject?
    get() = (parent as? KtClassBody)?.parent as? KtClassOrObject

/** The nearest enclosing class (not object) of this element. */
fun KtElement.containingClass(): KtClass? = PsiTreeUtil.getParentOfType(this, KtClass::class.java)
