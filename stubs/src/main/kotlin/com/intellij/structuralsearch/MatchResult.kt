// Stand-in for the IDE's structural search match: the matched element and the text each pattern variable took.
package com.intellij.structuralsearch

import com.intellij.psi.PsiElement

class MatchResult(val match: PsiElement, val variables: Map<String, String>)
