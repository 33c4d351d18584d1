/*
 * Creates a Ktor project from the IDE new-project wizard. The wizard steps fill this builder's
 * public mutable fields, and setupModule later reads them to have the generator API produce the
 * project files. The settings step comes from getCustomOptionsStep and the plugin step from
 * createWizardSteps, while the standard ProjectSettingsStep is ignored. After the module is set
 * up, a deferred UI-thread callback runs generation under a progress dialog. It then looks up a
 * Java 11 SDK and imports the module, refreshes the file system, reformats the code and, if
 * requested, starts Git initialization in the background.
 */
package io.ktor.ide.initializr

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.ide.IdeBundle
import com.intellij.ide.projectWizard.ProjectSettingsStep
import com.intellij.ide.starters.local.StarterModuleBuilder
import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.Disposable
import com.intellij.openapi.GitRepositoryInitializer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.model.ExternalSystemDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.module.StdModuleTypes
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.SdkTypeId
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.roots.ui.configuration.ModulesProvider
import com.intellij.openapi.roots.ui.configuration.SdkLookup
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ultimate.PluginVerifier
import com.intellij.util.concurrency.EdtExecutorService
import com.intellij.util.lang.JavaVersion
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.actions.swagger.scheduleOpenApiGeneration
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.ide.initializr.json.ProjectSettings
import io.ktor.ide.initializr.json.SelectedProjectConfiguration
import io.ktor.ide.initializr.plugins.KtorPluginModel
import io.ktor.ide.initializr.plugins.KtorPluginsStep
import io.ktor.ide.initializr.settings.KtorProjectSettingsStep
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.swing.Icon

class KtorModuleBuilder : ModuleBuilder() {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this verification
     * runs before generatorAPI and featureModelFactory are created.
     */
    init {
        PluginVerifier.verifyUltimatePlugin()
    }

    override fun getBuilderId(): String = "KtorStarter"

    override fun getModuleType(): ModuleType<*> = StdModuleTypes.JAVA

    override fun getDescription(): String = KtorStarterBundle.message("generate.ktor.project")

    override fun getWeight(): Int = 1910

    override fun getPresentableName(): String = KtorStarterBundle.message("presentable.name.ktor.starter")

    override fun getNodeIcon(): Icon = KtorStarterIcons.Ktor

    /**
     * This one instance is shared by both wizard steps and by setupModule, so generation goes
     * through the same API object the steps used.
     */
    private val generatorAPI: KtorGeneratorWebAPI = KtorGeneratorWebAPIImpl()
    private val featureModelFactory = KtorPluginModel.Factory()

    override fun createWizardSteps(wizardContext: WizardContext, modulesProvider: ModulesProvider): Array<ModuleWizardStep> {
        return arrayOf(
                KtorPluginsStep(this, generatorAPI, featureModelFactory, wizardContext)
        )
    }

    /**
     * Only standalone Java SDK types qualify; a dependent SDK type is rejected even if it is a
     * JavaSdkType.
     */
    override fun isSuitableSdkType(sdkType: SdkTypeId?): Boolean = sdkType is JavaSdkType && !sdkType.isDependent

    /**
     * Defaults to true and is overwritten from the wizard context each time getCustomOptionsStep
     * is called.
     */
    var isCreatingNewProject = true
    var gitIntegration = false
    /**
     * outputLocation, projectSettings and configurationOption start as null and are read with !!
     * inside setupModule, so the steps must set them before the module is created.
     */
    var outputLocation: File? = null
    var projectSettings: ProjectSettings? = null
    var selectedPluginIds = mutableSetOf<String>()
    var addSamples = false
    var configurationOption: String? = null

    /**
     * Besides building the settings step, this records whether the wizard creates a new project or
     * adds a module to an existing one.
     */
    override fun getCustomOptionsStep(context: WizardContext, parentDisposable: Disposable): ModuleWizardStep? {
        isCreatingNewProject = context.isCreatingNewProject
        return KtorProjectSettingsStep(this, generatorAPI, context)
    }

    /**
     * Returning null adds no Ktor-specific controls to the project type step.
     */
    override fun modifyProjectTypeStep(settingsStep: SettingsStep): ModuleWizardStep? = null

    /**
     * Hides the platform's generic project settings step from this wizard.
     */
    override fun getIgnoredSteps(): MutableList<Class<out ModuleWizardStep>> =
            mutableListOf(ProjectSettingsStep::class.java)

    @Throws(ConfigurationException::class)
    override fun setupModule(module: Module) {
        super.setupModule(module)
        val project = module.project
        // Both user-data flags are set on the project before any deferred work is queued.
        project.putUserData<Boolean>(ExternalSystemDataKeys.NEWLY_CREATED_PROJECT, true)
        project.putUserData<Boolean>(ExternalSystemDataKeys.NEWLY_IMPORTED_PROJECT, true)
        scheduleOpenApiGeneration(project, module.name)
        // The block runs later on the UI thread with NON_MODAL modality, and it is dropped if the
        // module is disposed before it runs.
        ApplicationManager.getApplication().invokeLater({
            ProgressManager.getInstance().runProcessWithProgressSynchronously({
                try {
                    val projectConfiguration = SelectedProjectConfiguration(
                        projectSettings!!,
                        selectedPluginIds.toList(),
                        addSamples,
                        configurationOption!!
                    )

                    val indicator: ProgressIndicator = ProgressManager.getInstance().progressIndicator
                    generatorAPI.postGenerateProject(
                        projectConfiguration,
                        outputLocation!!,
                        indicator
                    )
                } catch (e: IOException) {
                    // Only IOException is caught here. It is logged at info level, and the error
                    // dialog is scheduled on the UI thread three seconds later.
                    Logger.getInstance(KtorModuleBuilder::class.java).info(e)
                    EdtExecutorService.getScheduledExecutorInstance().schedule({
                        val message = e.message!!
                        // With a suffix length of 0, the message is cut to at most 1024 characters
                        // and the ellipsis goes at the end.
                        Messages.showErrorDialog(StringUtil.shortenTextWithEllipsis(KtorStarterBundle.message("error.with.description", message), 1024, 0), presentableName)
                    }, 3, TimeUnit.SECONDS)
                }
            }, KtorStarterBundle.message("message.state.downloading.project"), true, null)

            if (!isCreatingNewProject) {
                DependencyModifierService.getInstance(project)
            }
            // The filter passes a version string only if it parses to feature release 11. For
            // example, "11.0.2" parses to 11 and is accepted, "17" is rejected, and an unparseable
            // string yields null and becomes false.
            SdkLookup.newLookupBuilder()
                    .withVersionFilter { JavaVersion.tryParse(it)?.feature?.equals(11) ?: false }
                    .withSdkType(JavaSdk.getInstance())
                    .onSdkNameResolved { sdk -> invokeAndWaitIfNeeded {
                        // Setting the project SDK changes the project model, so it runs inside a
                        // write action on the UI thread; importModule runs only after the SDK has
                        // been set.
                        ApplicationManager.getApplication().runWriteAction(Computable { ProjectRootManager.getInstance(project).projectSdk = sdk }) }
                        StarterModuleBuilder.importModule(module)
                    }.executeLookup()

            // A synchronous refresh makes the generated files visible to the IDE before the
            // reformat step runs over them.
            LocalFileSystem.getInstance().refresh(false)
            // reformat project by default
            ReformatCodeProcessor(module.project, module, false).run()
            // The content path is converted to forward slashes before the file lookup, and a
            // missing root stops the callback with an IllegalStateException.
            if (gitIntegration) {
                val moduleContentRoot = LocalFileSystem.getInstance().refreshAndFindFileByPath(
                        contentEntryPath!!.replace("\\", "/")
                ) ?: throw IllegalStateException("Module root not found")
                object : Task.Backgroundable(module.project, IdeBundle.message("progress.title.creating.git.repository"), true) {
                    override fun run(indicator: ProgressIndicator) {
                        // If no GitRepositoryInitializer instance is available, the safe call
                        // skips initialization without reporting anything.
                        GitRepositoryInitializer.getInstance()?.initRepository(module.project, moduleContentRoot, true)
                    }
                }.queue()

            }
        }, ModalityState.NON_MODAL, module.disposed)

    }

    override fun setupRootModel(modifiableRootModel: ModifiableRootModel) {
        val rootManager = ProjectRootManager.getInstance(modifiableRootModel.project)
        // The module's own JDK takes precedence; the project SDK is used only when no module JDK
        // is set, and the model's SDK is left untouched when both are null.
        val sdk = moduleJdk ?: rootManager.projectSdk
        if (sdk != null) {
            modifiableRootModel.sdk = sdk
        }
        doAddContentEntry(modifiableRootModel)
    }

    /**
     * Delegates unchanged to ModuleBuilder.
     */
    override fun doAddContentEntry(modifiableRootModel: ModifiableRootModel?): ContentEntry? {
        return super.doAddContentEntry(modifiableRootModel)
    }
}
