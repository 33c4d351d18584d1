// Stand-in for the IDE's enum value hint: a constant of the enum class (one on the class path: no class index
// here).
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class EnumHintReferenceProvider(private val enumClass: PsiClass) : HintReferenceProvider {
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext) =
        hintReferences(element, textRanges) { value ->
            runCatching { Class.forName(enumClass.qualifiedName).enumConstants.any { it.toString() == value } }.getOrDefault(false)
        }
}
