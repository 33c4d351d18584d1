// Stand-in for the IDE's structural search sink that keeps every match, in the order found.
package com.intellij.structuralsearch.plugin.util

import com.intellij.structuralsearch.MatchResult

class CollectingMatchResultSink {
    val matches = mutableListOf<MatchResult>()

    fun newMatch(result: MatchResult) {
        matches += result
    }
}
