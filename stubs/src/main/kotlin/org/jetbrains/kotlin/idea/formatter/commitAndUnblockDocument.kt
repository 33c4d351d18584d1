// Stand-in for the Kotlin plugin's document commit of a file after PSI edits.
package org.jetbrains.kotlin.idea.formatter

import com.intellij.psi.PsiDocumentManager
import org.jetbrains.kotlin.psi.KtFile

fun KtFile.commitAndUnblockDocument(): Boolean {
    val manager = PsiDocumentManager.getInstance(project)
    manager.commitDocument(manager.getDocument(this))
    return true
}
