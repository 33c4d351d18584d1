/*
 * Marks the variable part of a Ktor YAML value as a reference that resolves to its own scalar and
 * is coloured like a Kotlin string escape.
 */
package io.ktor.ide.configurations.yaml.reference.provider

import com.intellij.microservices.jvm.config.hints.HintReferenceBase
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.highlighter.KotlinHighlightingColors

internal class KtorYamlVariableParamReference(element: PsiElement, textRange: TextRange) : HintReferenceBase(element, textRange) {
    /**
     * Resolving to the host element itself means no external target is looked up.
     */
    override fun doResolve(): PsiElement = element

    override fun getTextAttributesKey(): TextAttributesKey {
        return KotlinHighlightingColors.STRING_ESCAPE
    }
}
