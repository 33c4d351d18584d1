/*
 * Keeps a per-project set of files, stored as virtual file pointers in a concurrent map, so
 * callers can mark, unmark and query a file. The static helpers fetch the project's service
 * instance and build a fresh pointer for the file on each call; that pointer's lifetime is tied to
 * the project's disposable.
 */
package io.ktor.ide.notifications

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import io.ktor.ide.KtorDisposableService
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
internal class KtorOpenApiNotificationService {
  /**
   * Used as a set: every stored value is true, and only the keys are ever read.
   */
  private val trackedFilePointers = ConcurrentHashMap<VirtualFilePointer, Boolean>()

  companion object {

    private val pointerManager: VirtualFilePointerManager
      get() = VirtualFilePointerManager.getInstance()

    private fun pointer(project: Project, file: VirtualFile): VirtualFilePointer {
      // The pointer is parented to the project disposable, so it is released when the project is
      // disposed; the null argument registers no listener.
      return pointerManager.create(file, KtorDisposableService.projectDisposable(project), null)
    }

    private fun instance(project: Project): KtorOpenApiNotificationService {
      return project.getService(KtorOpenApiNotificationService::class.java)
    }

    internal fun isTracked(project: Project, file: VirtualFile): Boolean {
      return instance(project).trackedFilePointers.containsKey(pointer(project, file))
    }

    internal fun trackFile(project: Project, file: VirtualFile) {
      instance(project).trackedFilePointers[pointer(project, file)] = true
    }

    internal fun untrackFile(project: Project, file: VirtualFile) {
      instance(project).trackedFilePointers.remove(pointer(project, file))
    }
  }
}
