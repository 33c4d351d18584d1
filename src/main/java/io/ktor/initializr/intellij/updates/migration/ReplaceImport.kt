/*
 * Swaps one import path for another across a module through the service's structural replace, all
 * in one undo-transparent write action. A cancelled indicator stops it before any change is made.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator

internal class ReplaceImport(
    private val indicator: ProgressIndicator?,
    private val service: KtorMigrationService,
    private val from: String,
    private val to: String,
    private val module: Module,
) : () -> Unit {
    override fun invoke() {
        if (indicator?.isCanceled == true) {
            return
        }
        runUndoTransparentWriteAction {
            service.structuralReplace(
                from,
                to,
                module,
            )
        }
    }
}
