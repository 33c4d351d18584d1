/*
 * Project-level service with an empty dispose; projectDisposable returns the project's instance
 * for use as a Disposable.
 */
package io.ktor.ide

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class KtorDisposableService : Disposable {
    override fun dispose() {
    }

    companion object {
        fun projectDisposable(project: Project): Disposable = project.getService(KtorDisposableService::class.java)
    }
}
