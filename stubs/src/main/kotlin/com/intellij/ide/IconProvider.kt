// Stand-in for the IDE's icon provider: the icon of an element (a file in the project view, a key in a structure
// view), or null to leave it to others.
package com.intellij.ide

import com.intellij.psi.PsiElement
import javax.swing.Icon

abstract class IconProvider {
    abstract fun getIcon(element: PsiElement, flags: Int): Icon?
}
