// Stand-in for the IDE's read action run in the background: submitted, it runs its work and its UI-thread end
// directly, and answers a promise of the result.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise
import java.util.concurrent.Callable
import java.util.concurrent.Executor

class NonBlockingReadAction<T>(private val task: Callable<T>) {
    private var uiThreadAction: (T) -> Unit = {}

    /** Waits for indexing to end: the stand-in host never indexes. */
    fun inSmartMode(project: Project) = this

    /** Drops an earlier pending run with the same keys: runs here are never pending. */
    fun coalesceBy(vararg equality: Any?) = this

    fun finishOnUiThread(state: ModalityState, action: (T) -> Unit) = apply { uiThreadAction = action }

    fun submit(executor: Executor): Promise<T> = Promise(task.call().also(uiThreadAction))
}
