// Stand-in for the IDE's built replacement: a match and the text that replaces it.
package com.intellij.structuralsearch.plugin.replace

import com.intellij.structuralsearch.MatchResult

class ReplacementInfo(val matchResult: MatchResult, val replacement: String)
