/*
 * Wraps the block and its completion callback in an application write action, so both the block
 * and the callback run while write access is held.
 */
package io.ktor.ide.updates

import com.intellij.openapi.application.ApplicationManager

class ExecuteUndoTransparentInvokeAndWaitWriteAction(
        private val onDone: (Any?) -> Unit,
        private val block: () -> Any?
) : java.lang.Runnable {
    override fun run() { ApplicationManager.getApplication().runWriteAction(ExecuteUndoTransparentInvokeAndWaitWriteRunnable(onDone, block)) }
}
