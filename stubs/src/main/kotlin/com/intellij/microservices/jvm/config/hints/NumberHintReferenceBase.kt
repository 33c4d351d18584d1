// Stand-in for the IDE's number hint reference: resolves when the value, as the context's sanitizer writes it,
// parses as the number type.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import java.util.function.Function

open class NumberHintReferenceBase(
    element: PsiElement,
    textRange: TextRange,
    context: ProcessingContext,
    private val parse: (String) -> Number,
) : HintReferenceBase(element, textRange) {
    private val sanitizer = context.get(NUMBER_VALUE_SANITIZER_KEY) ?: Function { it }

    override fun doResolve() = element.takeIf { runCatching { parse(sanitizer.apply(value)) }.isSuccess }

    companion object {
        val NUMBER_VALUE_SANITIZER_KEY: Key<Function<String, String>> = Key.create("numberValueSanitizer")

        internal fun references(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext, parse: (String) -> Number) =
            textRanges.map<TextRange, PsiReference> { NumberHintReferenceBase(element, it, context, parse) }.toTypedArray()
    }
}
