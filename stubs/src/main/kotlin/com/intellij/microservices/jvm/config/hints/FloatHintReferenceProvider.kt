// Stand-in for the IDE's Float value hint: a value that parses as a float.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class FloatHintReferenceProvider : HintReferenceProvider {
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext) =
        NumberHintReferenceBase.references(element, textRanges, context, String::toFloat)
}
