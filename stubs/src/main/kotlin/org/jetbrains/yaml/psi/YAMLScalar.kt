// Stand-in for the YAML plugin's scalar: its text as written, its value, and its style: '"' or '\'' when quoted,
// '|' or '>' for a block scalar, 0 when plain.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class YAMLScalar(text: PsiElement, val textValue: String, private val style: Char) : YAMLValue(text) {
    /** A block scalar: its value is on the lines below its indicator. */
    val isMultiline get() = style == '|' || style == '>'

    /** The range of the value in the text: inside the quotes, or below a block scalar's indicator line. */
    val valueTextRange: TextRange
        get() = when {
            isMultiline -> TextRange(text.indexOf('\n').let { if (it < 0) textLength else it + 1 }, textLength)
            style == 0.toChar() -> TextRange(0, textLength)
            else -> TextRange(1, textLength - 1)
        }
}
