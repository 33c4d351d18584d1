// Stand-in for the IDE's view of a string expression as its concatenated operands: a string literal, or a
// template's parts; an operand with no constant value is an unknown part.
package org.jetbrains.uast.expressions

import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.StringEntry
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.UPolyadicExpression

class UStringConcatenationsFacade private constructor(private val operands: List<UExpression>) {
    fun asPartiallyKnownString() =
        PartiallyKnownString(operands.map { operand -> (operand.evaluate() as? String)?.let { StringEntry.Known(it) } ?: StringEntry.Unknown })

    companion object {
        /** The facade of a string expression; null for anything else. */
        fun createFromUExpression(element: UExpression?): UStringConcatenationsFacade? = when (element) {
            is ULiteralExpression -> if (element.value is String) UStringConcatenationsFacade(listOf(element)) else null
            is UPolyadicExpression -> UStringConcatenationsFacade(element.operands)
            else -> null
        }
    }
}
