// Stand-in for the IDE's structural search, over the stand-in PSI trees (there is no Kotlin parser to read a
// pattern as code): the search pattern's text, each `$name$` in it standing for any text (the same text where the
// name repeats) and each run of white space for any, is matched against the whole text of the elements of the files
// of the options' type in their scope, outer elements first; the elements inside a match are not searched.
package com.intellij.structuralsearch

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.structuralsearch.plugin.util.CollectingMatchResultSink

class Matcher(private val project: Project, private val options: MatchOptions) {
    private val names = mutableListOf<String>()
    private val regex = compile()

    private fun compile(): Regex {
        val pattern = StringBuilder()
        var end = 0
        val text = options.searchPattern.trim()
        fun literal(part: String) = part.split(Regex("\\s+")).joinToString("\\s*") { Regex.escape(it) }
        for (variable in Regex("\\$(\\w+)\\$").findAll(text)) {
            pattern.append(literal(text.substring(end, variable.range.first)))
            val name = variable.groupValues[1]
            pattern.append(if (name in names) "\\k<v${names.indexOf(name)}>" else "(?<v${names.size}>.+?)".also { names += name })
            end = variable.range.last + 1
        }
        pattern.append(literal(text.substring(end)))
        val options = if (options.isCaseSensitiveMatch) setOf(RegexOption.DOT_MATCHES_ALL)
        else setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)
        return Regex(pattern.toString(), options)
    }

    fun findMatches(sink: CollectingMatchResultSink) {
        val scope = options.scope ?: GlobalSearchScope.allScope(project)
        val files = PsiManager.getInstance(project).findFiles(
            options.fileType?.let { GlobalSearchScope.getScopeRestrictedByFileTypes(scope, it) } ?: scope
        )
        files.forEach { file -> file.children.forEach { search(it, sink) } }
    }

    private fun search(element: PsiElement, sink: CollectingMatchResultSink) {
        val match = regex.matchEntire(element.text)
        if (match == null) return element.children.forEach { search(it, sink) }
        sink.newMatch(MatchResult(element, names.withIndex().associate { (i, name) -> name to match.groups["v$i"]!!.value }))
    }
}
