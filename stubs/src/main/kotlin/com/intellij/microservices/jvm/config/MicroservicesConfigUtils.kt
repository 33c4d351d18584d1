// Stand-in for the IDE's configuration value utilities: only what the plugin calls.
package com.intellij.microservices.jvm.config

import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement

object MicroservicesConfigUtils {
    /** The ranges of the comma-separated entries of the element's value, the blanks around them left out. */
    fun getListValueRanges(element: PsiElement): List<TextRange> {
        val value = ElementManipulators.getValueTextRange(element)
        return Regex("[^,\\s][^,]*").findAll(value.substring(element.text)).map {
            TextRange(value.startOffset + it.range.first, value.startOffset + it.range.first + it.value.trimEnd().length)
        }.toList()
    }
}
