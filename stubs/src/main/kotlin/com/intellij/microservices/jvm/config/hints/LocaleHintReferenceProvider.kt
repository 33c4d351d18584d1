// Stand-in for the IDE's Locale value hint: a locale that the Java runtime has.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import java.util.Locale

class LocaleHintReferenceProvider : HintReferenceProvider {
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext) =
        hintReferences(element, textRanges) { Locale.forLanguageTag(it.replace('_', '-')) in Locale.getAvailableLocales() }
}
