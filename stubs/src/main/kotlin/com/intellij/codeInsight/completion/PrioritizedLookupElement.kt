// Stand-in for the IDE's prioritized lookup item: the host lists higher priorities first.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator

class PrioritizedLookupElement<T : LookupElement> private constructor(delegate: T, val priority: Double) : LookupElementDecorator<T>(delegate) {
    companion object {
        fun withPriority(element: LookupElement, priority: Double): LookupElement = PrioritizedLookupElement(element, priority)
    }
}
