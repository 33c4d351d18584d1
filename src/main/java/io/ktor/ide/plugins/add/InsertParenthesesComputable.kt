/*
 * Inserts "()" at the insertion context's tail offset and moves the caret to one offset before
 * that tail offset. It then commits the document so the PSI reflects the edit, and adds the
 * install import to the Kotlin file through KtorPluginLookupElement. It returns that call's result
 * cast to T, or null when the document has no KtFile.
 */
package io.ktor.ide.plugins.add

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiDocumentManager

import org.jetbrains.kotlin.psi.KtFile

class InsertParenthesesComputable<T>(private val editor: Editor, private val context: InsertionContext, private val project: Project) : Computable<T> {
    override fun compute(): T? {
        editor.document.insertString(context.tailOffset, "()")
        editor.caretModel.moveToOffset(context.tailOffset - 1)
        context.commitDocument()
        @Suppress("UNCHECKED_CAST")
        return PsiDocumentManager.getInstance(project).getPsiFile(context.document)?.let { it as? KtFile }?.let {
            KtorPluginLookupElement.addInstallImport(it, project)
        } as T?
    }
}
