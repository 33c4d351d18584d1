/*
 * Runs a block inside a write action and then calls the callback within the same write action.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.application.ApplicationManager

class WriteActionWithCallback(private val callback: (Any?) -> Any?, private val block: () -> Any?) : Runnable {
    override fun run() {
        ApplicationManager.getApplication().runWriteAction(Runnable {
            block()
            // The callback receives Unit rather than the block's result, and it is skipped if the
            // block throws.
            callback(Unit)
        })
    }
}
