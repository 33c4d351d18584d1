// Stand-in for the IDE's structural replace options: the search's options and the replacement pattern.
package com.intellij.structuralsearch.plugin.replace

import com.intellij.structuralsearch.MatchOptions

class ReplaceOptions(val matchOptions: MatchOptions) {
    var replacement: String = ""
    var isToReformatAccordingToStyle: Boolean = false
    var isToShortenFQN: Boolean = false
}
