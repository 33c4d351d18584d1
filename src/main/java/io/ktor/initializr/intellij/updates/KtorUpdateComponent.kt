/*
 * Checks for Ktor updates when a Kotlin editor opens, at most about once a day. It skips unit-test
 * mode and files whose extension is not kt. It then runs a non-blocking read action that finds the
 * file's module and, only if that module has the Ktor library, runs the project migration and then
 * the plugin update check. The last-check time is kept under LAST_UPDATE_CHECK_TIMESTAMP in
 * PropertiesComponent. That time is written only inside updateKtorPluginIfNeeded after the plugin
 * descriptor is found, so until then every Kotlin editor that opens starts the check again.
 */
package io.ktor.initializr.intellij.updates

import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.ide.plugins.cl.PluginAwareClassLoader
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.intellij.openapi.util.JDOMUtil
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.io.HttpRequests
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.initializr.intellij.options.KtorSettings
import io.ktor.initializr.intellij.run.hasKtorLibrary
import io.ktor.initializr.intellij.updates.migration.KtorMigrationService
import org.jdom.JDOMException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

private const val LAST_UPDATE_CHECK_TIMESTAMP = "ktor.last.update.timestamp"

class KtorUpdateComponent : EditorFactoryListener {
    override fun editorCreated(event: EditorFactoryEvent) {
        if (ApplicationManager.getApplication().isUnitTestMode) return
        val document = event.editor.document
        val file = FileDocumentManager.getInstance().getFile(document) ?: return
        // A null extension turns the safe call into null, which is not true, so the method
        // returns. The match ignores case, so "App.KT" passes.
        if (file.extension?.equals("kt", ignoreCase = true) != true) return

        checkForUpdates(event, file)
    }

    /**
     * A single web API client serves every check this listener starts and is handed to the
     * migration service.
     */
    private val generatorApi = KtorGeneratorWebAPIImpl()

    private fun checkForUpdates(event: EditorFactoryEvent, currentFile: VirtualFile) {
        val propertiesComponent = PropertiesComponent.getInstance()
        val lastUpdate = propertiesComponent.getLong(LAST_UPDATE_CHECK_TIMESTAMP, 0L)

        val project = event.editor.project ?: return
        // A stored 0 means no check has been recorded. Otherwise the check runs only when more
        // than 86,400,000 ms have passed. For example, a check 25 hours ago gives 90,000,000,
        // which is larger, so it runs.
        if ((lastUpdate == 0L || (System.currentTimeMillis() - lastUpdate) > TimeUnit.DAYS.toMillis(1L))) {
            // The work waits until indexing is finished (smart mode), is cancelled once the
            // project is disposed, and runs on the process I/O executor, not the editor's thread.
            ReadAction.nonBlocking {
                // Find module for the opened file
                val file = PsiManager.getInstance(project).findFile(currentFile) ?: return@nonBlocking
                val module = ModuleUtilCore.findModuleForPsiElement(file) ?: return@nonBlocking
                if (!module.hasKtorLibrary()) return@nonBlocking
                // Migration and the plugin check each have their own wrapper, so a failed
                // migration still lets the plugin check run.
                ignoreExceptions {
                    KtorMigrationService
                        .forProject(project)
                        .migrateToLatestKtorIfNeeded(module, generatorApi)
                }
                ignoreExceptions {
                    updateKtorPluginIfNeeded()
                }
            }.inSmartMode(project).expireWith(project).submit(ProcessIOExecutorService.INSTANCE)
        }
    }

    // A cancellation of the read action goes on up, so the task stops.
    private fun ignoreExceptions(action: () -> Unit) = try {
        action()
    } catch (e: ProcessCanceledException) {
        throw e
    } catch (_: Exception) {
    }

    fun updateKtorPluginIfNeeded() {
        // Nothing is requested or recorded when this class was not loaded by a plugin-aware class
        // loader.
        val pluginDescriptor = (KtorSettings::class.java.classLoader as? PluginAwareClassLoader)?.pluginDescriptor ?: return
        val buildNumber = ApplicationInfo.getInstance().build.asString()
        val encoding = "UTF-8"
        val pluginVersion = pluginDescriptor.version
        val id = pluginDescriptor.pluginId.idString
        // Only the OS name and version are URL-encoded. The build, plugin version, id and uuid go
        // into the query as they are.
        val encodedOsName = URLEncoder.encode("${SystemInfo.OS_NAME} ${SystemInfo.OS_VERSION}", encoding)
        val uuid = PluginDownloader.getMarketplaceDownloadsUUID()

        val url = "https://plugins.jetbrains.com/plugins/list?pluginId=$id&build=" +
            "$buildNumber&pluginVersion=$pluginVersion&os=$encodedOsName&uuid=$uuid"
        val propertiesComponent = PropertiesComponent.getInstance()
        // The timestamp is saved before the request is sent, so a request that fails still counts
        // as the day's check.
        propertiesComponent.setValue(LAST_UPDATE_CHECK_TIMESTAMP, System.currentTimeMillis().toString())
        // The HTTP call runs on a pooled thread, so this method returns before any response comes
        // back. A malformed XML reply is swallowed, and the connect lambda returns null.
        ApplicationManager.getApplication().executeOnPooledThread {
            HttpRequests.request(url).connect { request ->
                try {
                    JDOMUtil.load(request.inputStream)
                } catch (e: JDOMException) { /* ignore */ }
                null
            }
        }
    }
}
