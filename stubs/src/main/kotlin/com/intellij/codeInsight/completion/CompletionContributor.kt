// Stand-in for the IDE's completion contributor: it adds its items for the parameters to the result; the host
// runs the contributors registered for the file's language in plugin.xml, in order, until one stops the result.
package com.intellij.codeInsight.completion

abstract class CompletionContributor {
    open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {}
}
