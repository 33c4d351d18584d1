// Stand-in for the IDE's pattern condition: a named test that a pattern adds to its class check.
package com.intellij.patterns

import com.intellij.util.ProcessingContext

abstract class PatternCondition<T>(private val debugName: String) {
    abstract fun accepts(t: T, context: ProcessingContext?): Boolean

    override fun toString() = debugName
}
