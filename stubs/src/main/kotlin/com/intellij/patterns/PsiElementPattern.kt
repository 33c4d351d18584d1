// Stand-in for the IDE's PSI element pattern: an element of a class that meets every added condition.
package com.intellij.patterns

import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class PsiElementPattern<T : PsiElement>(private val type: Class<T>) : ElementPattern<T> {
    private val conditions = mutableListOf<PatternCondition<in T>>()

    fun with(condition: PatternCondition<in T>) = apply { conditions += condition }

    override fun accepts(o: Any?, context: ProcessingContext) =
        type.isInstance(o) && conditions.all { it.accepts(type.cast(o), context) }
}
