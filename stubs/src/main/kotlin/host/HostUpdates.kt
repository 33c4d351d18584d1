// The stand-in host's part of the Ktor update paths: a file opened in an editor (the registered editor factory
// listeners are told), and the settings gear (the update actions that the registered providers hand, performed).
package host

import com.intellij.ide.actions.SettingsEntryPointAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import java.io.File

/** The host start's option that performs the settings gear's update actions once the startup activities are done. */
const val SETTINGS_GEAR = "--settings-gear"

/** Opens [file] of [project] in an editor and tells the registered editor factory listeners. */
fun openInEditor(project: Project, file: File): Editor {
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file))
        ?: error("No file $file")
    val editor = Editor.forFile(psiFile)
    println("Opened ${file.path} in an editor")
    ExtensionPointName<EditorFactoryListener>("com.intellij.editorFactoryListener").extensionList
        .forEach { it.editorCreated(EditorFactoryEvent(editor)) }
    return editor
}

/** The data context of an action performed in [project]'s window. */
fun projectContext(project: Project) = DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }

/** The update actions that the registered settings-gear providers hand for [project]. */
fun settingsGearActions(project: Project): List<SettingsEntryPointAction.UpdateAction> =
    ExtensionPointName<SettingsEntryPointAction.ActionProvider>("com.intellij.settingsEntryPointActionProvider").extensionList
        .flatMap { it.getUpdateActions(projectContext(project)) }

/** Performs each update action of the settings gear that its update shows and enables. */
fun performSettingsGearActions(project: Project) {
    val actions = settingsGearActions(project)
    if (actions.isEmpty()) println("The settings gear offers no update")
    for (action in actions) {
        val event = AnActionEvent(projectContext(project))
        action.update(event)
        if (!event.presentation.isEnabledAndVisible) continue
        println("Settings gear: ${action.templateText}")
        action.actionPerformed(event)
    }
}
