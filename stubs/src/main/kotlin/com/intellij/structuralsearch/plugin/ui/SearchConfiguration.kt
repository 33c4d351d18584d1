// Stand-in for the IDE's structural search configuration: a search, which replaces nothing.
package com.intellij.structuralsearch.plugin.ui

import com.intellij.structuralsearch.MatchOptions
import com.intellij.structuralsearch.plugin.replace.ReplaceOptions

class SearchConfiguration : Configuration() {
    override val matchOptions = MatchOptions()
    override val replaceOptions: ReplaceOptions get() = error("A search configuration has no replacement")
}
