// Stand-in for the IDE's structural replacer: the replacement pattern with each `$name$` given the text the match's
// variable took; the matched element is replaced by a leaf of that text (formatting is the host's, and not done here).
package com.intellij.structuralsearch.plugin.replace.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.structuralsearch.MatchResult
import com.intellij.structuralsearch.NoMatchFoundException
import com.intellij.structuralsearch.plugin.replace.ReplaceOptions
import com.intellij.structuralsearch.plugin.replace.ReplacementInfo

class Replacer(project: Project, private val options: ReplaceOptions) {
    fun buildReplacement(result: MatchResult) = ReplacementInfo(
        result,
        Regex("\\$(\\w+)\\$").replace(options.replacement) { result.variables[it.groupValues[1]] ?: it.value }
    )

    /** Fails when the matched element is no longer in its file (an earlier replacement took it). */
    fun replace(info: ReplacementInfo) {
        val element = info.matchResult.match
        if (element.containingFile == null) throw NoMatchFoundException("The match is gone: ${info.replacement}")
        element.replace(LeafPsiElement(null, info.replacement))
    }
}
