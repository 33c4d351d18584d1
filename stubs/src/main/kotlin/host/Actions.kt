// The stand-in host's part in performing an action: the action is updated for the data context of a file of the
// project, then performed when it is shown and enabled.
package host

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import java.io.File

/** Performs the action registered as [id] for [file] of [project]; false, when the action hides there. */
fun performAction(project: Project, id: String, file: File): Boolean {
    val action = ActionManager.getInstance().getAction(id) ?: error("No action with id $id")
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file))
    val data = mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.PSI_FILE.name to psiFile)
    val event = AnActionEvent { data[it] }
    action.update(event)
    if (!event.presentation.isEnabledAndVisible) return false.also { println("Action $id is not available for $file") }
    println("Performing ${event.presentation.text ?: id}")
    action.actionPerformed(event)
    return true
}
