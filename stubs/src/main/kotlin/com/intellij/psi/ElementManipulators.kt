// Stand-in for the IDE's element manipulators: the range of an element's value in its text (inside a YAML
// scalar's quotes or below its block indicator; the whole text otherwise).
package com.intellij.psi

import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.psi.YAMLScalar

object ElementManipulators {
    fun getValueTextRange(element: PsiElement): TextRange =
        (element as? YAMLScalar)?.valueTextRange ?: TextRange(0, element.textLength)
}
