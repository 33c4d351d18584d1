/*
 * Runs a callback once, when the next import of the project's build finishes.
 */
package io.ktor.ide.plugins.add

import com.intellij.openapi.Disposable
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener
import com.intellij.openapi.project.Project

/** Runs [callback] after the next finished import of [project], unless [disposable] is disposed before. */
fun onProjectImportFinished(project: Project, disposable: Disposable, callback: () -> Unit) {
    val connection = project.messageBus.connect(disposable)
    connection.subscribe(ProjectDataImportListener.TOPIC, object : ProjectDataImportListener {
        override fun onImportFinished(projectPath: String?) {
            connection.disconnect()
            callback()
        }
    })
}
