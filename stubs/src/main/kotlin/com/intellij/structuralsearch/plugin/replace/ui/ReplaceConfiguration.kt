// Stand-in for the IDE's structural replace configuration: a search's options and a replacement.
package com.intellij.structuralsearch.plugin.replace.ui

import com.intellij.structuralsearch.plugin.replace.ReplaceOptions
import com.intellij.structuralsearch.plugin.ui.Configuration

class ReplaceConfiguration(configuration: Configuration) : Configuration() {
    override val matchOptions = configuration.matchOptions
    override val replaceOptions = ReplaceOptions()
}
