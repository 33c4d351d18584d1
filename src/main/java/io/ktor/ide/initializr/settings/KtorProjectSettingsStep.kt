/*
 * Shows the Ktor project settings page of the new-project wizard and turns the user's choices into
 * settings for the module builder. `getComponent` clears the page and shows a loading spinner.
 * `updateStep` then fetches a settings template on a pooled thread and, back on the Swing thread,
 * builds the form from it. Each field is a property in one `PropertyGraph`, and most default
 * values are read lazily from that template. So `projectSettingsTemplate` must be assigned before
 * any of those properties is read. `validate` checks the fields and the target folder, and
 * `updateDataModel` then copies the values into the builder and the wizard context.
 */
package io.ktor.ide.initializr.settings

import com.intellij.ide.IdeBundle
import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.ProjectWizardUtil
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.withVisualPadding
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.bindBooleanStorage
import com.intellij.openapi.observable.util.joinCanonicalPath
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.getCanonicalPath
import com.intellij.openapi.ui.getPresentablePath
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.UIBundle
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.EMPTY_LABEL
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import io.ktor.ide.initializr.settings.createCheckbox
import io.ktor.ide.initializr.settings.createCombobox
import io.ktor.ide.initializr.settings.createSelector
import io.ktor.ide.initializr.settings.createTextField
import io.ktor.ide.utils.ComponentWithFieldValidation
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.json.KtorConfiguration
import io.ktor.ide.initializr.json.KtorEngine
import io.ktor.ide.initializr.json.KtorSettingOption
import io.ktor.ide.initializr.json.KtorVersion
import io.ktor.ide.initializr.json.ProjectSettings
import io.ktor.ide.initializr.json.ProjectSettingsTemplate
import io.ktor.ide.initializr.json.defaultOption
import io.ktor.ide.initializr.KtorModuleBuilder
import io.ktor.ide.KtorStarterBundle
import java.awt.BorderLayout
import java.io.File
import java.io.IOException
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.io.deleteRecursively

class KtorProjectSettingsStep(
    internal val builder: KtorModuleBuilder,
    private val generatorAPI: KtorGeneratorWebAPI,
    private val wizardContext: WizardContext
) : ModuleWizardStep(),
    ComponentWithFieldValidation {

    private val baseDir by lazy { wizardContext.projectFileDirectory }

    /**
     * Uses the name already in the wizard context if there is one. Otherwise it takes the
     * template's default name, made unique within `baseDir` by `findNonExistingFileName`, so the
     * first read must come after the template is loaded.
     */
    private val initialProjectName by lazy {
        wizardContext.projectName
            ?: ProjectWizardUtil.findNonExistingFileName(baseDir, projectSettingsTemplate.name.default, "")
    }

    /**
     * Assigned on the background thread in `updateStep` before the panel is built. Reading any
     * template-backed lazy property before then throws `UninitializedPropertyAccessException`.
     */
    private lateinit var projectSettingsTemplate: ProjectSettingsTemplate
    private val propertyGraph = PropertyGraph()

    internal val projectNameProperty = propertyGraph.lazyProperty { initialProjectName }
    internal val locationProperty = propertyGraph.lazyProperty { wizardContext.projectFileDirectory }

    /**
     * Combines the location and the name into the project's full path; `locationComment` reads it
     * to build the hint under the location field.
     */
    private val canonicalPathProperty =
        locationProperty.joinCanonicalPath(projectNameProperty)

    private val buildSystemProperty =
        propertyGraph.lazyProperty { projectSettingsTemplate.buildSystem.defaultOption() }
    private val websiteProperty = propertyGraph.lazyProperty { projectSettingsTemplate.companyWebsite.default }

    /**
     * The first value is computed from the current name and website. `createAppSettingsPanel`
     * later registers this property as dependent on both, so it is recomputed when either one
     * changes.
     */
    private val artifactProperty = propertyGraph.lazyProperty {
        calculateArtifactName()
    }

    private val ktorVersionProperty =
        propertyGraph.lazyProperty { projectSettingsTemplate.ktorVersion.defaultOption() }

    private val engineProperty =
        propertyGraph.lazyProperty { projectSettingsTemplate.engine.defaultOption() }

    private val addSamplesProperty = propertyGraph.property(true)

    private val configurationProperty =
        propertyGraph.lazyProperty { projectSettingsTemplate.configuration.defaultOption() }

    /**
     * The checkbox state is kept in the IDE's stored settings under this key, so the last choice
     * is restored in later wizard runs.
     */
    private val gitProperty = 
        propertyGraph.property(false)
            .bindBooleanStorage("NewProjectWizard.gitState")

    override val validatedTextComponents: MutableList<JTextField> = ArrayList()

    /**
     * Each model is created once and handed to `createCombobox` together with that setting's
     * options from the template.
     */
    private val ktorVersionModel = DefaultComboBoxModel<KtorVersion>()
    private val serverEngineModel = DefaultComboBoxModel<KtorEngine>()
    private val configurationModel = DefaultComboBoxModel<KtorConfiguration>()

    /**
     * The loading panel is tied to the wizard's disposable and waits 300 ms before showing its
     * spinner.
     */
    private val mainPanel = JBLoadingPanel(BorderLayout(), parentDisposable, 300)

    /**
     * Set by `disposeUIResources` and checked before the form is built, so a fetch that finishes
     * after the step has closed builds nothing.
     */
    private var isDisposed = false

    override val parentDisposable: Disposable
        get() = wizardContext.disposable

    override fun disposeUIResources() {
        isDisposed = true
    }

    override fun getHelpId(): String = "new_ktor_plugin"

    private fun createAppSettingsPanel(projectSettingsTemplate: ProjectSettingsTemplate) {
        // Both links recompute the artifact through `calculateArtifactName`, so editing either the
        // project name or the website refreshes the artifact field.
        artifactProperty.dependsOn(projectNameProperty) { calculateArtifactName() }
        artifactProperty.dependsOn(websiteProperty) { calculateArtifactName() }

        val panelWithComponents = panel {
            row(UIBundle.message("label.project.wizard.new.project.name"), ProjectNameRow(this@KtorProjectSettingsStep)).bottomGap(BottomGap.SMALL)

            // The location row and the Git checkbox appear only when a whole project is being
            // created; otherwise the location keeps the wizard's project directory.
            if (wizardContext.isCreatingNewProject) {
                createLocationField(LocationFieldValidation(this@KtorProjectSettingsStep))
            }

            createSelector(
                KtorStarterBundle.message("label.build.system"),
                projectSettingsTemplate.buildSystem.options,
                buildSystemProperty,
                BuildSystemTitle
            )

            createTextField(
                KtorStarterBundle.message("label.company.website"),
                websiteProperty,
                comment = KtorStarterBundle.message("hint.website.is.used.for"),
                withValidation = TextFieldValidation(this@KtorProjectSettingsStep)
            )

            createTextField(
                KtorStarterBundle.message("label.artifact"),
                artifactProperty
            )

            // Each combobox shows its options through a renderer that draws the template's default
            // option in bold.
            createCombobox(
                KtorStarterBundle.message("label.ktor.version"),
                ktorVersionModel,
                projectSettingsTemplate.ktorVersion.options,
                ktorVersionProperty,
                createComboboxOptionRenderer(
                    defaultId = projectSettingsTemplate.ktorVersion.defaultId,
                    render = VersionTitle
                )
            )

            createCombobox(
                KtorStarterBundle.message("label.server.engine"),
                serverEngineModel,
                projectSettingsTemplate.engine.options,
                engineProperty,
                createComboboxOptionRenderer(
                    defaultId = projectSettingsTemplate.engine.defaultId,
                    render = EngineTitle
                )
            )

            createCombobox(
                KtorStarterBundle.message("label.configuration.in"),
                configurationModel,
                projectSettingsTemplate.configuration.options,
                configurationProperty,
                createComboboxOptionRenderer(
                    defaultId = projectSettingsTemplate.configuration.defaultId,
                    render = ConfigurationTitle
                )
            )

            createCheckbox(
                UIBundle.message("label.project.wizard.new.project.add.sample.code"),
                addSamplesProperty
            )
        }.withVisualPadding(true)

        mainPanel.add(panelWithComponents, BorderLayout.NORTH)
    }

    private fun Panel.createLocationField(
        withValidation: Cell<TextFieldWithBrowseButton>.() -> Cell<TextFieldWithBrowseButton>
    ) {
        row(UIBundle.message("label.project.wizard.new.project.location")) {
            // Only directories pass the filter, so the chooser cannot return a plain file.
            val fileChooserDescriptor = FileChooserDescriptorFactory.createSingleLocalFileDescriptor()
                .withFileFilter { it.isDirectory }
            val presentationName = wizardContext.presentationName ?: "project"
            val title = IdeBundle.message("title.select.project.file.directory", presentationName)
            // The field displays the presentable form of the path while the property stores the
            // canonical form. The comment label set here is fetched with `!!`, which is non-null
            // because `comment(...)` has just set it; the hint is limited to 100 characters per
            // line.
            val commentLabel = textFieldWithBrowseButton(
                title,
                wizardContext.project,
                fileChooserDescriptor,
                PresentablePath
            )
                .bindText(
                    locationProperty.transform(::getPresentablePath, ::getCanonicalPath)
                )
                .horizontalAlign(HorizontalAlign.FILL)
                .withValidation()
                .comment(locationComment, 100)
                .comment!!
            // Keep the path hint below the field in sync with the name and location
            projectNameProperty.afterChange(LocationCommentRefresher(commentLabel, this@KtorProjectSettingsStep))
            locationProperty.afterChange(LocationCommentUpdater(commentLabel, this@KtorProjectSettingsStep))
        }

        // The empty label keeps the Git checkbox aligned with the input column of the rows above.
        row(EMPTY_LABEL) {
            checkBox(UIBundle.message("label.project.wizard.new.project.git.checkbox"))
                .bindSelected(gitProperty)
        }.bottomGap(BottomGap.SMALL)
    }

    /**
     * Shortens the full path to at most 60 characters with an ellipsis. It passes the new-project
     * flag as an int so the message can choose its wording.
     */
    internal val locationComment: String
        get() {
            val shortPath = StringUtil.shortenPathWithEllipsis(getPresentablePath(canonicalPathProperty.get()), 60)
            return UIBundle.message(
                "label.project.wizard.new.project.path.description",
                wizardContext.isCreatingNewProjectInt(),
                shortPath
            )
        }
    
    /**
     * Produces "<group>.<name>", where the group comes from the website and the second part from
     * the project name.
     */
    private fun calculateArtifactName(): String =
        "${calculateGroupName(websiteProperty.get())}.${calculateMavenName(projectNameProperty.get())}"

    /**
     * Clears any form from an earlier visit; the form is rebuilt and the spinner stopped only when
     * `updateStep`'s fetch completes.
     */
    override fun getComponent(): JComponent {
        mainPanel.contentPanel.removeAll()
        mainPanel.startLoading()
        return mainPanel
    }

    /**
     * Reads the current value of every bound property; the Kotlin version is always sent as the
     * fixed text shown.
     */
    override fun updateDataModel() {
        val projectName = projectNameProperty.get()

        builder.projectSettings = ProjectSettings(
            name = projectName,
            website = websiteProperty.get(),
            engine = engineProperty.get().id,
            buildSystem = buildSystemProperty.get().id,
            ktorVersion = ktorVersionProperty.get().id,
            kotlinVersion = "LAST_KOTLIN_VERSION"
        )

        // The project goes into a subfolder named after the project. For example, location /work
        // with name demo gives /work/demo.
        val location = getLocation()

        val locationFile = File(location)

        builder.outputLocation = locationFile
        builder.addSamples = addSamplesProperty.get()
        builder.configurationOption = configurationProperty.get().id
        builder.gitIntegration = gitProperty.get()
        
        // The absolute path and the name are written back so that later wizard steps see the same
        // target.
        wizardContext.projectFileDirectory = locationFile.absolutePath
        wizardContext.projectName = projectName
    }

    override fun validate(): Boolean {
        if (!validateFields()) {
            return false
        }

        val dir = File(getLocation())

        // A non-empty target folder is only used after the user agrees to clear it
        if (dir.isDirectory && requireNotNull(dir.list()).isNotEmpty()) {
            val answer = Messages.showYesNoDialog(
                mainPanel,
                KtorStarterBundle.message("ktor.folder.not.empty", dir.path),
                KtorStarterBundle.message("ktor.folder.not.empty.title"),
                Messages.getWarningIcon()
            )

            if (answer == Messages.YES) {
                dir.deleteRecursively()
            } else {
                return false
            }
        }

        return true
    }

    /**
     * Must match the path used in `validate`, since both build the folder from the same two
     * properties.
     */
    private fun getLocation(): String = FileUtil.join(locationProperty.get(), projectNameProperty.get())

    override fun updateStep() {
        // The network fetch runs off the Swing thread so the wizard stays responsive. Every UI
        // change is posted back with `invokeLater`.
        ApplicationManager.getApplication().executeOnPooledThread {
            try {
                // A null template returns early without building a form. The `finally` block still
                // stops the spinner, which leaves the page empty.
                val settingsTemplate = generatorAPI.getSettingsTemplate() ?: return@executeOnPooledThread

                projectSettingsTemplate = settingsTemplate

                // The template is assigned before this is queued, so the Swing thread sees it when
                // the panel is built.
                SwingUtilities.invokeLater {
                    if (!isDisposed) {
                        createAppSettingsPanel(projectSettingsTemplate)

                    }
                }

            } catch (e: IOException) {
                // Only an `IOException` shows the connection error dialog. Any other exception
                // leaves the method, though the `finally` block still runs.
                SwingUtilities.invokeLater {
                    Messages.showErrorDialog(
                        KtorStarterBundle.message("message.failed.to.connect.start.ktor.io", e.message ?: e.toString()),
                        KtorStarterBundle.message("title.error")
                    )
                }
            } finally {
                // This is queued after the panel-building task, and `invokeLater` runs tasks in
                // order. So the spinner stops only after the form has been added, and it stops on
                // every path.
                SwingUtilities.invokeLater {
                    mainPanel.stopLoading()
                    mainPanel.revalidate()
                }
            }
        }
    }

    /**
     * `defaultId` identifies the template's default option, and `render` turns each option into
     * its displayed text.
     */
    private fun <T : KtorSettingOption> createComboboxOptionRenderer(
        defaultId: String,
        render: (T) -> String
    ) = object : ColoredListCellRenderer<T>() {
        override fun customizeCellRenderer(
            list: JList<out T>,
            value: T?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null cell, such as an empty selection, is left blank.
            if (value == null) return
            // The default option is shown in bold
            val attributes = if (value.id == defaultId) {
                SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
            } else {
                SimpleTextAttributes.REGULAR_ATTRIBUTES
            }
            append(render(value), attributes)
        }
    }
}
