// Stand-in for the YAML plugin's insert handler of key completion: the inserted lookup string gives way to the
// entry that createNewEntry finds or creates, and the caret goes to the end of that entry.
package org.jetbrains.yaml.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue

abstract class YamlKeyCompletionInsertHandler<T : LookupElement> : InsertHandler<T> {
    protected abstract fun createNewEntry(document: YAMLDocument, item: T, parent: YAMLKeyValue?): YAMLKeyValue

    override fun handleInsert(context: InsertionContext, item: T) {
        context.document.deleteString(context.startOffset, context.tailOffset)
        context.commitDocument()
        val file = context.file as YAMLFile
        val parent = PsiTreeUtil.getParentOfType(file.findElementAt(context.startOffset), YAMLKeyValue::class.java)
        val entry = createNewEntry(file.documents.first(), item, parent)
        context.editor.caretModel.moveToOffset(entry.textRange.endOffset)
    }
}
