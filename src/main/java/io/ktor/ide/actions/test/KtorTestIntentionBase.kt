package io.ktor.ide.actions.test

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * An intention that generates tests from the code at the caret. It needs an editor, and runs
 * outside a write action, as it shows dialogs.
 */
abstract class KtorTestIntentionBase(private val text: String) : IntentionAction {
    abstract fun isAvailable(editor: Editor, file: PsiFile): Boolean

    abstract fun invoke(editor: Editor, file: PsiFile)

    override fun getText(): String = text

    override fun getFamilyName(): String = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean = editor != null && isAvailable(editor, file)

    override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
        if (editor != null) invoke(editor, file)
    }

    override fun startInWriteAction(): Boolean = false
}
