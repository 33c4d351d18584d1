/*
 * Runs a Ktor migration check and a plugin update request when a Kotlin file opens in an editor.
 * This happens only for a module with the Ktor library, and at most about once a day per project.
 * The last check time lives in the project's PropertiesComponent. It is written before the checks
 * run, so a failing check still waits a full day. Each check is wrapped in handleExceptions so a
 * failure in one does not stop the other.
 */
package io.ktor.ide.updates

import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.intellij.openapi.util.JDOMUtil
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.ExceptionUtil
import com.intellij.util.io.HttpRequests
import io.ktor.ide.hasKtorLibrary
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.ide.settings.KtorSettings
import org.jdom.JDOMException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class KtorUpdateComponent : EditorFactoryListener {
    override fun editorCreated(event: EditorFactoryEvent) {
        val application = ApplicationManager.getApplication()
        if (application.isUnitTestMode || application.isHeadlessEnvironment) return

        val currentFile = FileDocumentManager.getInstance().getFile(event.editor.document) ?: return
        val ext = currentFile.extension
        // The comparison ignores case, so "Main.KT" also triggers the check. Files without an
        // extension are skipped.
        if (ext != null && ext.equals("kt", ignoreCase = true)) {
            checkForUpdates(event, currentFile)
        }
    }

    private fun checkForUpdates(event: EditorFactoryEvent, currentFile: VirtualFile) {
        val project = event.editor.project ?: return
        val psiFile = PsiManager.getInstance(project).findFile(currentFile) ?: return
        val module = ModuleUtilCore.findModuleForPsiElement(psiFile) ?: return
        // Non-Ktor modules return here without touching the stored timestamp.
        if (!module.hasKtorLibrary()) return

        val propertiesComponent = PropertiesComponent.getInstance(project)
        val lastCheck = propertiesComponent.getLong("ktor.last.update.timestamp", 0)
        val checkUpdatesTimeout = TimeUnit.DAYS.toMillis(1)

        // Worked example: if 25 hours have passed, 90,000,000 ms is greater than 86,400,000 ms and
        // the check runs. At exactly 24 hours it does not, since the test is strictly greater. A
        // stored 0 means never checked.
        if (lastCheck == 0L || System.currentTimeMillis() - lastCheck > checkUpdatesTimeout) {
            PropertiesComponent.getInstance(project)
                .setValue("ktor.last.update.timestamp", System.currentTimeMillis().toString())

            val generatorWebAPI = KtorGeneratorWebAPIImpl()
            handleExceptions {
                KtorMigrationService.forProject(project)
                    .migrateToLatestKtorIfNeeded(module, generatorWebAPI)
            }

            handleExceptions {
                updateKtorPluginIfNeeded()
            }
        }
    }

    /**
     * ControlFlowException is rethrown so platform control flow such as cancellation keeps
     * working. Any other Exception is logged as an error and goes no further.
     */
    private fun handleExceptions(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            if (e is ControlFlowException) {
                ExceptionUtil.rethrow(e)
            } else {
                Logger.getInstance(KtorUpdateComponent::class.java).error(e)
            }
        }
    }

    private fun updateKtorPluginIfNeeded() {
        // Returns when no plugin descriptor is found for the class.
        val ktorPlugin = PluginManager.getPluginByClass(KtorSettings::class.java) ?: return

        val buildNumber = ApplicationInfo.getInstance().build.asString()
        val pluginVersion = ktorPlugin.version
        val pluginId = ktorPlugin.pluginId.idString
        // OS name and version are joined with a space and URL-encoded as UTF-8, since they go into
        // a query parameter.
        val os = URLEncoder.encode(SystemInfo.OS_NAME + " " + SystemInfo.OS_VERSION, "UTF-8")
        val uid = PluginDownloader.getMarketplaceDownloadsUUID()
        val url = "https://plugins.jetbrains.com/plugins/list?pluginId=$pluginId&build=" +
                "$buildNumber&pluginVersion=$pluginVersion&os=$os&uuid=$uid"

        // The request runs on a pooled thread, so the editor callback does not wait on the
        // network. The connect block parses the response as XML, ignores JDOMException, and
        // returns null.
        ApplicationManager.getApplication().executeOnPooledThread {
            HttpRequests.request(url).connect {
                try {
                    JDOMUtil.load(it.inputStream)
                } catch (e: JDOMException) {
                }
                null
            }
        }
    }
}
