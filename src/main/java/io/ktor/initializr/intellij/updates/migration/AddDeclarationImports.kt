/*
 * Adds the imports that migrated declarations need to the module's Kotlin files that contain the
 * word ktor in code. It runs inside one undo-transparent write action. It finds candidate files
 * through the word index, lets DeclarationImportsCollector gather fully qualified names for each
 * file, inserts each name as an import, then reformats and commits that file. Cancelling the
 * indicator skips the remaining files but keeps changes already made.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.application.runUndoTransparentWriteAction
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

internal class AddDeclarationImports(
    private val module: Module,
    private val indicator: ProgressIndicator?,
    private val service: KtorMigrationService,
    private val declarationsToImport: HashSet<String>,
    private val migration: KtorMigrationUtil,
) : () -> Unit {
    override fun invoke() {
        runUndoTransparentWriteAction {
            // The final true asks for case-sensitive matches, so only files with the lower-case
            // word are visited.
            val files = CacheManager.getInstance(module.project).getFilesWithWord(
                "ktor",
                UsageSearchContext.IN_CODE,
                getKotlinRestrictedScope(GlobalSearchScope.moduleScope(module)),
                true,
            )
            val ktFiles = files.filterIsInstance<KtFile>()
            ktFiles.forEach keyFiles@{ file ->
                if (indicator?.isCanceled == true) {
                    // This return leaves only the current file's lambda, so the loop goes on and
                    // skips each later file in turn.
                    return@keyFiles
                }
                val importsToAdd = arrayListOf<String>()
                // Collect the imports this file needs for the migrated declarations
                file.acceptChildren(DeclarationImportsCollector(declarationsToImport, migration, importsToAdd))
                if (indicator?.isCanceled == true) {
                    return@keyFiles
                }
                importsToAdd.forEach {
                    ImportInsertHelperImpl.addImport(
                        service.project,
                        file,
                        FqName(it),
                        false,
                    )
                }
                CodeStyleManager.getInstance(service.project).reformat(file)
                // Committing after each file keeps the document and PSI in step before the next
                // file is edited.
                file.commitAndUnblockDocument()
            }
        }
    }
}
