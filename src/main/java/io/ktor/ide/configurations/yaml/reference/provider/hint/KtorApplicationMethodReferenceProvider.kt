/*
 * Supplies hint references for configuration values by creating one
 * KtorApplicationExtensionReference per text range on the element.
 */
package io.ktor.ide.configurations.yaml.reference.provider.hint

import com.intellij.microservices.jvm.config.hints.HintReferenceProvider
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext

class KtorApplicationMethodReferenceProvider : HintReferenceProvider {
    /**
     * An empty range list yields an empty reference array.
     */
    override fun getReferences(element: PsiElement, textRanges: List<TextRange>, context: ProcessingContext): Array<PsiReference> =
        textRanges.map { KtorApplicationExtensionReference(element, it) }.toTypedArray()
}
