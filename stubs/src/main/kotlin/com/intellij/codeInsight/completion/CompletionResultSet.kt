// Stand-in for the IDE's completion result: the items whose lookup string matches the prefix typed before the
// caret (at its start or after a dot), higher priority first; the lookup's advertisements; and whether a
// contributor stopped the later ones.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

class CompletionResultSet(private val prefix: String) {
    private val added = mutableListOf<LookupElement>()
    val advertisements = mutableListOf<String>()
    var isStopped = false
        private set

    val elements: List<LookupElement>
        get() = added.sortedByDescending { (it as? PrioritizedLookupElement<*>)?.priority ?: 0.0 }

    fun addElement(element: LookupElement) {
        val lookup = element.lookupString
        if (lookup.startsWith(prefix, ignoreCase = true) || lookup.contains(".$prefix", ignoreCase = true)) added += element
    }

    fun addAllElements(elements: Iterable<LookupElement>) = elements.forEach(::addElement)

    fun addLookupAdvertisement(text: String) {
        advertisements += text
    }

    fun stopHere() {
        isStopped = true
    }
}
