// Stand-in for the IDE's completion result: the items whose lookup string matches the prefix typed before the
// caret (at its start or after a dot), higher priority first; the lookup's advertisements; and whether a
// contributor stopped the later ones, or ran them to hand on their items.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

class CompletionResultSet(private val prefix: String) {
    private val added = mutableListOf<LookupElement>()
    val advertisements = mutableListOf<String>()
    var isStopped = false
        private set

    val elements: List<LookupElement>
        get() = added.sortedByDescending { (it as? PrioritizedLookupElement<*>)?.priority ?: 0.0 }

    /** The contributors not run yet, in order, each filling a result set; the host starts them. */
    internal val remainingContributors = ArrayDeque<(CompletionParameters, CompletionResultSet) -> Unit>()

    fun addElement(element: LookupElement) {
        if (element.allLookupStrings.any { it.startsWith(prefix, ignoreCase = true) || it.contains(".$prefix", ignoreCase = true) }) {
            added += element
        }
    }

    /** Runs the remaining contributors until one stops the result. */
    internal fun runContributors(parameters: CompletionParameters) {
        while (!isStopped) (remainingContributors.removeFirstOrNull() ?: return)(parameters, this)
    }

    /** Runs the remaining contributors now, handing their items to [consumer] instead of adding them. */
    fun runRemainingContributors(parameters: CompletionParameters, consumer: (CompletionResult) -> Unit) {
        val remaining = CompletionResultSet(prefix)
        remaining.remainingContributors += remainingContributors
        remainingContributors.clear()
        remaining.runContributors(parameters)
        remaining.elements.forEach { consumer(CompletionResult(it)) }
    }

    fun passResult(result: CompletionResult) = addElement(result.lookupElement)

    fun addAllElements(elements: Iterable<LookupElement>) = elements.forEach(::addElement)

    fun addLookupAdvertisement(text: String) {
        advertisements += text
    }

    fun stopHere() {
        isStopped = true
    }
}
