/*
 * Runs the block and ignores what it returns, then always passes Unit to the completion callback.
 */
package io.ktor.ide.updates

class ExecuteUndoTransparentInvokeAndWaitWriteRunnable(
        private val onDone: (Any?) -> Unit,
        private val block: () -> Any?
) : java.lang.Runnable {
    override fun run() {
        block()
        onDone(Unit)
    }
}
