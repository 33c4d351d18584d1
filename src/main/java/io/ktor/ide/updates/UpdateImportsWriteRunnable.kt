/*
 * Adds the missing Ktor imports to the Kotlin files of one module, then reformats and commits each
 * file. Candidate files come from the word index: those containing "import io.ktor." in code
 * within the module's Kotlin-restricted scope. UpdateImportsPsiVisitor collects the fully
 * qualified names each file needs, and these are inserted one by one. Cancellation is checked
 * before and after each file is visited, and onDone gets Unit once the loop ends.
 */
package io.ktor.ide.updates

import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext

import io.ktor.ide.getKotlinRestrictedScope
import io.ktor.ide.initializr.json.KtorMigrationUtil

import org.jetbrains.kotlin.idea.formatter.commitAndUnblockDocument
import org.jetbrains.kotlin.idea.util.ImportInsertHelperImpl
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtFile

class UpdateImportsWriteRunnable(
        private val onDone: (Any?) -> Unit,
        private val module: Module,
        private val indicator: ProgressIndicator?,
        private val service: KtorMigrationService,
        private val declarationsToImport: HashSet<*>,
        private val migration: KtorMigrationUtil
) : java.lang.Runnable {
    override fun run() {
        CacheManager.getInstance(module.project)
                .getFilesWithWord("ktor", UsageSearchContext.IN_CODE, GlobalSearchScope.moduleScope(module).getKotlinRestrictedScope(), true)
                .filterIsInstance<KtFile>()
                .forEach { file ->
                    if (indicator?.isCanceled == true) return@forEach

                    // The visitor fills this list. A file with nothing to add is still reformatted
                    // and committed.
                    val importsToAdd = ArrayList<String>()
                    file.acceptChildren(UpdateImportsPsiVisitor(declarationsToImport, migration, importsToAdd))

                    if (indicator?.isCanceled == true) return@forEach
                    else {
                        importsToAdd.forEach { importString ->
                            ImportInsertHelperImpl.addImport(service.project, file, FqName(importString), false)
                        }

                        CodeStyleManager.getInstance(service.project).reformat(file)
                        file.commitAndUnblockDocument()
                    }
                }

        // Runs once after the loop, even if the work was canceled, and always passes Unit.
        onDone(Unit)
    }
}
