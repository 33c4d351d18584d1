// Stand-in for the IDE's structural search options: the search pattern, its case sensitivity, and where to search.
package com.intellij.structuralsearch

import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.search.GlobalSearchScope

class MatchOptions {
    var searchPattern: String = ""
    var isCaseSensitiveMatch: Boolean = true
    var fileType: FileType? = null
    var patternContext: PatternContext? = null
    var scope: GlobalSearchScope? = null

    fun fillSearchCriteria(criteria: String) {
        searchPattern = criteria
    }
}
