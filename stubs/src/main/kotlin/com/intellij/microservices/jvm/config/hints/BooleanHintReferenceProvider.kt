// Stand-in for the IDE's Boolean value hint: true or false.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class BooleanHintReferenceProvider : HintReferenceProvider {
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext) =
        hintReferences(element, textRanges) { it.lowercase() in setOf("true", "false") }
}
