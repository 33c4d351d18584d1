// Stand-in for the IDE's structural replace options: the replacement pattern.
package com.intellij.structuralsearch.plugin.replace

class ReplaceOptions {
    var replacement: String = ""
    var isToReformatAccordingToStyle: Boolean = false
    var isToShortenFQN: Boolean = false
}
