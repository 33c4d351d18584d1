/*
 * Runs the block, throws away its return value, and then always reports Unit to the callback.
 */
package io.ktor.ide.updates

class ExecuteUndoTransparentWriteRunnable(
        private val onDone: (Any?) -> Unit,
        private val block: () -> Any?
) : java.lang.Runnable {
    override fun run() {
        block()
        onDone(Unit)
    }
}
