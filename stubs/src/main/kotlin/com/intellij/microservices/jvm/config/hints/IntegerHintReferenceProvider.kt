// Stand-in for the IDE's Integer value hint: a value that parses as an int.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class IntegerHintReferenceProvider : HintReferenceProvider {
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext) =
        NumberHintReferenceBase.references(element, textRanges, context, String::toInt)
}
