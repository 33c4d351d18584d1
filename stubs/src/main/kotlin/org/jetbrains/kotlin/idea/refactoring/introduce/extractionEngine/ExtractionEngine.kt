// Stand-in for the host's Kotlin extract-function engine. With no Kotlin analysis here it proposes a plain name and,
// as the receiver, that of the nearest enclosing lambda with receiver or extension function, as the trees were
// given; the helper shapes the proposal, then the result is written as text: the function after the target
// declaration, and a call to it in place of the selection. The receiver is written by its short name, as the host's
// reference shortening would leave it.
package org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.util.parentsWithSelf
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtLambdaExpression

class ExtractionEngine(private val helper: ExtractionEngineHelper) {
    fun run(editor: Editor, extractionData: ExtractionData) {
        val start = extractionData.originalFile.findElementAt(extractionData.originalRange.startOffset)
        val receiverType = start?.parentsWithSelf?.firstNotNullOfOrNull {
            when (it) {
                is KtLambdaExpression -> it.implicitReceiverType
                is KtCallableDeclaration -> it.receiverTypeReference?.expressionType
                else -> null
            }
        }
        val descriptor = ExtractableCodeDescriptor(extractionData, "extracted", receiverType)
        helper.configureAndRun(editor.project, editor, descriptor) { write(editor.document, it) }
    }

    private fun write(document: Document, descriptor: ExtractableCodeDescriptor) {
        val range = descriptor.extractionData.originalRange
        val selected = document.text.substring(range.startOffset, range.endOffset)
        val receiver = descriptor.receiverType?.let { "${it.presentableText}." } ?: ""
        document.insertString(
            descriptor.extractionData.targetSibling.textRange.endOffset,
            "\n\nfun $receiver${descriptor.name}() {\n${selected.trim()}\n}"
        )
        val start = range.startOffset + selected.length - selected.trimStart().length
        val end = range.endOffset - (selected.length - selected.trimEnd().length)
        document.replaceString(start, end, "${descriptor.name}()")
    }
}
