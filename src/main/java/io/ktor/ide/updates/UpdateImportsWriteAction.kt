/*
 * Runs the module's import update inside an application write action and passes the callback,
 * indicator, service, declaration set and migration on unchanged. The runnable inserts imports,
 * reformats and commits files without taking write access itself, so it depends on this wrapper.
 */
package io.ktor.ide.updates

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator

import io.ktor.ide.initializr.json.KtorMigrationUtil

class UpdateImportsWriteAction(
        private val onDone: (Any?) -> Unit,
        private val module: Module,
        private val indicator: ProgressIndicator?,
        private val service: KtorMigrationService,
        private val declarationsToImport: HashSet<*>,
        private val migration: KtorMigrationUtil
) : java.lang.Runnable {
    override fun run() { ApplicationManager.getApplication().runWriteAction(UpdateImportsWriteRunnable(onDone, module, indicator, service, declarationsToImport, migration)) }
}
