/*
 * Keeps a per-project list of reload callbacks, guarded by a read-write lock. onProjectReload
 * appends a callback under the write lock. iterateOverHandlers copies the list under the read lock
 * and runs the action on each copied handler outside it, so a handler registered during iteration
 * is not seen in that pass.
 */
package io.ktor.ide.reimport

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

@Service(Service.Level.PROJECT)
class KtorOpenApiUpdaterService {
    data class ProjectHandler(
        val handle: () -> Unit
    )

    private val lock = ReentrantReadWriteLock()
    private val handlers: MutableList<ProjectHandler> = mutableListOf()

    companion object {
        private fun getInstance(project: Project) =
            project.getService(KtorOpenApiUpdaterService::class.java)

        fun onProjectReload(project: Project, handler: () -> Unit) {
            // The !! throws if the project returns no instance of this service.
            val instance = getInstance(project)!!
            instance.lock.write {
                instance.handlers.add(ProjectHandler(handler))
            }
        }

        fun iterateOverHandlers(
            project: Project, action: (ProjectHandler) -> Unit
        ) {
            val instance = getInstance(project)!!
            // Snapshot under the read lock so handlers run without holding it
            val handlers = instance.lock.read {
                instance.handlers.toList()
            }
            handlers.forEach(action)
        }
    }
}
