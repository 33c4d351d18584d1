// Stand-in for the IDE's completion result: an item that a contributor gave, as handed on to an earlier one.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

class CompletionResult(val lookupElement: LookupElement)
