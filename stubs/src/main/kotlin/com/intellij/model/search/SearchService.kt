// Stand-in for the IDE's word search: every whole-word occurrence of the word in the text of the scope's files
// (all counted as code), handed to the query's mapper with the deepest element at its start.
package com.intellij.model.search

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Query

class SearchService private constructor() {
    fun searchWord(project: Project, word: String) = SearchWordQueryBuilder(project, word)

    companion object {
        private val instance = SearchService()

        fun getInstance() = instance
    }
}

class SearchWordQueryBuilder(private val project: Project, private val word: String) {
    private var scope = GlobalSearchScope.allScope(project)

    fun inContexts(vararg contexts: SearchContext) = this

    fun inScope(scope: GlobalSearchScope) = apply { this.scope = scope }

    fun <T> buildQuery(mapper: LeafOccurrenceMapper<T>): Query<T> = Query<T> {
        val pattern = Regex("(?<![\\w$])" + Regex.escape(word) + "(?![\\w$])")
        PsiManager.getInstance(project).findFiles(scope).flatMap { file ->
            pattern.findAll(file.text).toList().flatMap { match ->
                val start = file.findElementAt(match.range.first)
                if (start == null) emptyList()
                else mapper.mapOccurrence(LeafOccurrence(file, start, match.range.first - start.textRange.startOffset))
            }
        }
    }
}
