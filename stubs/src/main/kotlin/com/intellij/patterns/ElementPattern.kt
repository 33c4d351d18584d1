// Stand-in for the IDE's element pattern: whether an object is one that a provider applies to.
package com.intellij.patterns

import com.intellij.util.ProcessingContext

interface ElementPattern<T> {
    fun accepts(o: Any?, context: ProcessingContext): Boolean
}
