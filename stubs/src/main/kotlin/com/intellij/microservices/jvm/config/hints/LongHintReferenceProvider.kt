// Stand-in for the IDE's Long value hint: a value that parses as a long.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class LongHintReferenceProvider : HintReferenceProvider {
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext) =
        NumberHintReferenceBase.references(element, textRanges, context, String::toLong)
}
