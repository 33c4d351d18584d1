/*
 * Runs after a plugin lookup is inserted: it appends empty parentheses and commits the document so
 * the PSI matches the text. It then adds the install import to the resulting Kotlin file and
 * returns that call's result cast to T.
 */
package io.ktor.ide.plugins.add

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.kotlin.psi.KtFile

/**
 * Inserts parentheses after the call and adds the install import to the file
 */
class InsertParenthesesAction<T>(
    private val editor: Editor,
    private val context: InsertionContext,
    private val project: Project
) : Computable<T> {
    override fun compute(): T? {
        editor.document.insertString(context.tailOffset, "()")
        editor.caretModel.moveToOffset(context.tailOffset - 1)
        context.commitDocument()

        // The result is null when no PSI file exists or when the file is not a KtFile.
        val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.document)
        @Suppress("UNCHECKED_CAST")
        return psiFile?.let { newFile ->
            (newFile as? KtFile)?.let { ktFile ->
                KtorPluginLookupElement.addInstallImport(ktFile, project)
            }
        } as T?
    }
}
