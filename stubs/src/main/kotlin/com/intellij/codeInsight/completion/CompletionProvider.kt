// Stand-in for the IDE's completion provider: adds the items of one kind of place.
package com.intellij.codeInsight.completion

import com.intellij.util.ProcessingContext

abstract class CompletionProvider<V : CompletionParameters> {
    abstract fun addCompletions(parameters: V, context: ProcessingContext, result: CompletionResultSet)
}
