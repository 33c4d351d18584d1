// Stand-in for the IDE's Charset value hint: a charset that the Java runtime supports.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import java.nio.charset.Charset

class EncodingHintReferenceProvider : HintReferenceProvider {
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext) =
        hintReferences(element, textRanges) { runCatching { Charset.isSupported(it) }.getOrDefault(false) }
}
