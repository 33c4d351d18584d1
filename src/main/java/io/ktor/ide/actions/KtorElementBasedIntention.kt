package io.ktor.ide.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * An intention offered by the element at the caret: subclasses decide from the caret offset. It needs an
 * editor, and runs outside a write action, as its subclasses open dialogs or write files themselves.
 */
abstract class KtorElementBasedIntention(private val text: String) : IntentionAction {
    abstract fun isAvailable(offset: Int, file: PsiFile): Boolean

    open fun invoke(editor: Editor, file: PsiFile) = invoke(editor.caretModel.offset, file)

    open fun invoke(offset: Int, file: PsiFile) {}

    override fun getText(): String = text

    override fun getFamilyName(): String = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean =
        editor != null && isAvailable(editor.caretModel.offset, file)

    override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
        if (editor != null) invoke(editor, file)
    }

    override fun startInWriteAction(): Boolean = false
}
