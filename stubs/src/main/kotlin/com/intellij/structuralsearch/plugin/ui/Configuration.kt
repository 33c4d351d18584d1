// Stand-in for the IDE's structural search or replace configuration: a name and its options.
package com.intellij.structuralsearch.plugin.ui

import com.intellij.structuralsearch.MatchOptions
import com.intellij.structuralsearch.plugin.replace.ReplaceOptions

abstract class Configuration {
    var name: String = ""
    abstract val matchOptions: MatchOptions
    abstract val replaceOptions: ReplaceOptions
}
