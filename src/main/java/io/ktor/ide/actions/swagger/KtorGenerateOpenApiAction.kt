/*
 * Builds an OpenAPI YAML document from the Ktor server endpoints of the module that holds the
 * current file, and writes it to openapi/documentation.yaml under that module's resources root.
 * The action's update shows it only for modules that have the Ktor server library, and
 * actionPerformed hands the module to generateOpenApiAndShowNotifications. That path builds the
 * text under a read action in a progress window, then dumpOpenApiForModule finds or creates the
 * resources root and folder, asks before overwriting, writes the file and opens it.
 * scheduleAutoUpdate instead registers a reload callback that regenerates and overwrites without
 * asking.
 */
package io.ktor.ide.actions.swagger

import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

import io.ktor.ide.KtorServerEndpointsProvider
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.hasKtorServerLibrary
import io.ktor.ide.reimport.KtorOpenApiUpdaterService

import org.jetbrains.annotations.Nls
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.kotlin.idea.util.application.runReadAction

class KtorGenerateOpenApiAction : AnAction(), DumbAware {
    /**
     * update runs on a background thread, so its file, module and library lookups run off the UI
     * thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    private fun retrieveFile(event:AnActionEvent): PsiFile? {
        val dataContext = event.dataContext
        return CommonDataKeys.PSI_FILE.getData(dataContext)
    }
    override fun update(event:AnActionEvent) {
        val presentation = event.presentation
        val file = retrieveFile(event)
        // module is null when the context has no PSI file or the file belongs to no module, and
        // either case hides the action.
        val module = file?.let { ModuleUtilCore.findModuleForFile(it.virtualFile, file.project) }
        if (module == null) {
            presentation.isEnabledAndVisible = false
            return
        }
        presentation.isEnabledAndVisible = hasKtorServerLibrary(module)
        // The menu text includes the module name, so the user can see which module will be
        // documented.
        presentation.text = KtorStarterBundle.message("action.KtorGenerateOpenApiAction.MainMenu.text.named", module.name)
    }

    override fun actionPerformed(event:AnActionEvent) {
        // actionPerformed repeats the lookup from update and returns silently if the file or
        // module is missing.
        val file = retrieveFile(event) ?: return
        val module = ModuleUtilCore.findModuleForFile(file.virtualFile, file.project) ?: return
        Companion.generateOpenApiAndShowNotifications(module)
    }

    companion object {

        /**
         * Only looks up the file and never creates anything; with no resources root, no openapi
         * folder or no documentation.yaml it returns null.
         */
        fun findOpenApiFile(module: Module): PsiFile? {
            val resources = findResourcesRoot(module) ?: return null
            val resourcesDirPsi = PsiManager.getInstance(module.project).findDirectory(resources) ?: return null
            val openapiDir = resourcesDirPsi.findSubdirectory("openapi") ?: return null
            return openapiDir.findFile("documentation.yaml")
        }

        fun openApiFileExists(module: Module): Boolean {
            return findOpenApiFile(module) != null
        }

        /**
         * Endpoint groups are limited to this module's own code, not its dependencies; each
         * endpoint becomes a separate specification and the list is merged into one. Callers in
         * this class run it inside runReadAction.
         */
        private fun prepareOpenApiForModule(module: Module): OpenApiSpecification {
            val provider = KtorServerEndpointsProvider()
            val endpoints = provider
                .getEndpointGroups(module.project, ModuleWithoutDependenciesFilter(module))
                .flatMap { file -> provider.getEndpoints(file).map { provider.getOpenApiSpecification(file, it) } }
            return com.intellij.microservices.oas.serialization.squashOpenApiSpecifications(endpoints.toList())
        }

        fun prepareOpenApiTextForModule(module: Module): String {
            val openApiSpecification = prepareOpenApiForModule(module)
            // The project name, not the module name, is passed as the first argument of the draft.
            return com.intellij.microservices.oas.serialization.generateOasDraft(
                module.project.name,
                openApiSpecification
            )
        }

        /**
         * Returns null when no resources root can be found or created, or when documentation.yaml
         * exists and continueIfExists returns false. Otherwise it returns the written file.
         */
        fun dumpOpenApiForModule(
            module: Module,
            content: String,
            continueIfExists: () -> Boolean = { true },
        ): VirtualFile? {
            val resources = getOrCreateResourcesRoot(module) ?: return null

            // Creating the openapi folder changes the file system, so it needs write access.
            val openApiDir = runWriteAction {
                resources.findSubdirectory("openapi") ?: resources.createSubdirectory("openapi")
            }

            val existingFile = openApiDir.findFile("documentation.yaml")
            // Because of the short-circuit, continueIfExists runs only when the file already
            // exists, and it runs before the progress window opens.
            val shouldOverwriteSwaggerFile = existingFile != null && continueIfExists()

            // This progress window cannot be cancelled (false). Whether to overwrite was decided
            // above, so this block only creates or reuses the file.
            return ProgressManager.getInstance().runProcessWithProgressSynchronously(ThrowableComputable {
                val file = if (existingFile != null) {
                    if (shouldOverwriteSwaggerFile) existingFile
                    else return@ThrowableComputable null
                } else {
                    // A new file is created inside a write command, so the creation counts as a
                    // command in the project.
                    WriteCommandAction.runWriteCommandAction(module.project, Computable {
                        openApiDir.createFile("documentation.yaml")
                    })
                }
                val swaggerFile = file.virtualFile

                // saveText replaces the whole file content with the generated text.
                WriteCommandAction.runWriteCommandAction(
                    module.project,
                    KtorStarterBundle.message("ktor.generate.openapi.documentation.progress.message.title", module.name),
                    null,
                    { VfsUtil.saveText(swaggerFile, content) })

                return@ThrowableComputable swaggerFile
            }, KtorStarterBundle.message("ktor.generate.openapi.progress.message", module.name), false, module.project)
        }

        fun generateNewOpenApiFile(
            module: Module,
            continueIfExists: () -> Boolean = { true },
        ): VirtualFile? {
            // Building the text is a read-only pass over PSI inside a cancellable progress window
            // (true). Writing happens afterwards, in dumpOpenApiForModule.
            val openapiContent = ProgressManager.getInstance()
                .runProcessWithProgressSynchronously(ThrowableComputable {
                    runReadAction {
                        prepareOpenApiTextForModule(module)
                    }
                }, KtorStarterBundle.message("ktor.generate.openapi.progress.message", module.name), true, module.project)
            return dumpOpenApiForModule(module, openapiContent!!, continueIfExists)
        }

        fun generateOpenApiAndShowNotifications(module: Module) {
            // Overwriting needs an explicit YES. For example, if the file exists and the user
            // picks No, dumpOpenApiForModule returns null and no editor opens.
            val file = generateNewOpenApiFile(module) {
                Messages.showYesNoDialog(
                    KtorStarterBundle.message("ktor.swagger.already.exists.message"),
                    KtorStarterBundle.message("ktor.swagger.already.exists.title"), KtorStarterIcons.Ktor,
                ) == Messages.YES
            }
            if (file != null) {
                // Opens the file at offset 0 and gives it focus.
                openFile(module.project, file)
            }
        }

        /**
         * From now on, each reload of the project (its import) regenerates the module's OpenAPI file.
         */
        fun scheduleAutoUpdate(module: Module) {
            KtorOpenApiUpdaterService.onProjectReload(module.project) {
                // This uses the default continueIfExists, so on each reload an existing
                // documentation.yaml is overwritten without a dialog. The text is built under a
                // read action and then written.
                dumpOpenApiForModule(module, runReadAction { prepareOpenApiTextForModule(module) })
            }
        }

        private fun openFile(project: Project, file: VirtualFile) {
            FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file, 0), true)
        }

        /**
         * When a module has several resource roots, only the first one is used.
         */
        private fun findResourcesRoot(module: Module): VirtualFile? =
            ModuleRootManager.getInstance(module).getSourceRoots(JavaResourceRootType.RESOURCE).firstOrNull()

        private fun getOrCreateResourcesRoot(module: Module): PsiDirectory? {
            // Tries an existing root first, then a new one; if creating it fails, an error
            // notification has already been shown and null is returned.
            val resourcesRoot = findResourcesRoot(module) ?: createResourcesRoot(module) ?: return null
            return PsiManager.getInstance(module.project).findDirectory(resourcesRoot)
        }

        /**
         * The return type is Nothing? and the value is always null, so callers can write return
         * reportResourcesRootError(...) in functions that return VirtualFile? after the error
         * notification is posted.
         */
        private fun reportResourcesRootError(module: Module, @Nls message: String): Nothing? =
            Notification(
                KtorStarterBundle.message("ktor.notification.groups.errors"),
                KtorStarterBundle.message("ktor.swagger.action.notification.title.cannot.create.resources.root.for.swagger.file"),
                KtorStarterBundle.message("ktor.swagger.action.notification.content.cannot.create.resources.root.for.swagger.file", message),
                NotificationType.ERROR
            ).also { Notifications.Bus.notify(it, module.project) }.let { null }

        private fun createResourcesRoot(module: Module): VirtualFile? {
            // singleOrNull yields null for both zero and several content roots, and both cases
            // report an error instead of picking one.
            val contentRoot = ModuleRootManager.getInstance(module).contentRoots.singleOrNull() ?: return reportResourcesRootError(
                module,
                KtorStarterBundle.message("ktor.swagger.action.multiple.content.roots.for.module", module.name)
            )
            val resourcesDirName = "resources"
            // An existing "resources" child is not reused, because findResourcesRoot found no
            // resource root, so that folder is not marked as one.
            if (contentRoot.findChild(resourcesDirName) != null) {
                return reportResourcesRootError(
                    module,
                    KtorStarterBundle.message("ktor.swagger.action.openapi.folder.already.exists", resourcesDirName, contentRoot.path)
                )
            } else if (ProjectFileIndex.getInstance(module.project).isInSource(contentRoot)) {
                return reportResourcesRootError(
                    module,
                    KtorStarterBundle.message("ktor.swagger.action.openapi.under.sources.root", contentRoot.path)
                )
            }
            // The actual creation is done by ResourcesRootCreator under a write action, and its
            // result becomes the new root.
            return runWriteAction(ResourcesRootCreator(contentRoot, this@Companion, resourcesDirName, module))
        }

    }
}
