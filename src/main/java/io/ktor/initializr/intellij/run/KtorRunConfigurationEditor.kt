/*
 * Provides the settings editor for a KtorRunConfiguration, with fields for the main class with a
 * class browser, program parameters, a module selector limited to modules passing hasKtorLibrary,
 * a provided-scope checkbox, a JRE path and command-line shortening. The constructor configures
 * the components in initComponents before placing them in the panel. resetEditorFrom copies
 * configuration values into the widgets, and applyEditorTo writes them back. When the typed main
 * class can't be found in the selected module, the editor switches to an accepted module that
 * contains it.
 */
package io.ktor.initializr.intellij.run

import com.intellij.application.options.ModuleDescriptionsComboBox
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.JavaExecutionUtil
import com.intellij.execution.configurations.JavaRunConfigurationModule
import com.intellij.execution.ui.ClassBrowser.AppClassBrowser
import com.intellij.execution.ui.CommonJavaParametersPanel
import com.intellij.execution.ui.ConfigurationModuleSelector
import com.intellij.execution.ui.DefaultJreSelector
import com.intellij.execution.ui.JrePathEditor
import com.intellij.execution.ui.ShortenCommandLineModeCombo
import com.intellij.execution.util.JavaParametersUtil
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.psi.JavaCodeFragment.VisibilityChecker.Visibility
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiMethodUtil
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.LCFlags
import com.intellij.ui.layout.panel
import com.intellij.util.ui.UIUtil
import io.ktor.initializr.intellij.KtorStarterBundle
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class KtorRunConfigurationEditor(private val project: Project) : SettingsEditor<KtorRunConfiguration>() {
    private val mainPanel: JComponent
    private val mainClassComponent = LabeledComponent<EditorTextFieldWithBrowseButton>()
    private val commonProgramParameters = CommonJavaParametersPanel()
    private val moduleComponent = LabeledComponent.create<ModuleDescriptionsComboBox>(
        ModuleDescriptionsComboBox(),
        ExecutionBundle.message("application.configuration.use.classpath.and.jdk.of.module.label"),
        BorderLayout.WEST
    )
    /**
     * This selector is shared by the class browser, class lookups, the program-parameter module
     * context and the shortening combo, so all of them follow the same chosen module.
     */
    private val moduleSelector = object : ConfigurationModuleSelector(
        project,
        moduleComponent.component
    ) {
        override fun isModuleAccepted(module: Module): Boolean {
            return module.hasKtorLibrary()
        }
    }
    private val includeProvidedCheckboxComponent = LabeledComponent.create<JBCheckBox>(
        JBCheckBox(ExecutionBundle.message("application.configuration.include.provided.scope")), "", BorderLayout.WEST
    )
    private val jrePathEditor = JrePathEditor()
    private val shortenCommandLineModeComboComponent: LabeledComponent<ShortenCommandLineModeCombo> =
        LabeledComponent<ShortenCommandLineModeCombo>()

    init {
        // Must come before the layout, because it assigns the inner components of
        // mainClassComponent and shortenCommandLineModeComboComponent that the panel then shows.
        initComponents()
        val jrePanel = JPanel(VerticalFlowLayout(0, 0, 5, true, false))
        jrePanel.add(moduleComponent)
        jrePanel.add(includeProvidedCheckboxComponent)
        jrePanel.add(jrePathEditor)
        jrePanel.add(shortenCommandLineModeComboComponent)
        mainPanel = panel(LCFlags.fillX) {
            row {
                mainClassComponent(growX)
            }
            row {
                commonProgramParameters(growX)
            }
            row {
                jrePanel(growX)
            }
        }
        // Aligns the labels of all six labeled parts so their input fields line up.
        UIUtil.mergeComponentsWithAnchor(
            mainClassComponent,
            commonProgramParameters,
            moduleComponent,
            includeProvidedCheckboxComponent,
            jrePathEditor,
            shortenCommandLineModeComboComponent
        )
    }

    private fun initComponents() {
        // The visibility filter offers only classes that have a main method; any other element is
        // hidden from the field's suggestions.
        mainClassComponent.component =
            EditorTextFieldWithBrowseButton(project, true) { declaration: PsiElement?, _: PsiElement? ->
                if (declaration is PsiClass && PsiMethodUtil.hasMainMethod(declaration)) Visibility.VISIBLE else Visibility.NOT_VISIBLE
            }
        mainClassComponent.text = KtorStarterBundle.message("ktor.run.configuration.main.class")
        mainClassComponent.labelLocation = BorderLayout.WEST
        AppClassBrowser(project, moduleSelector).setField(mainClassComponent.component)
        // Sets the initial module context, and the listener below keeps it in step whenever
        // another module is picked in the combo.
        commonProgramParameters.setModuleContext(moduleSelector.module)
        moduleComponent.component
            .addActionListener {
                commonProgramParameters.setModuleContext(moduleSelector.module)
            }
        // The default JRE is derived from the selected module and the class typed in the main
        // class field.
        jrePathEditor.defaultJreSelector = DefaultJreSelector.fromSourceRootsDependencies(moduleComponent.component, mainClassComponent.component)
        shortenCommandLineModeComboComponent.component = object :
            ShortenCommandLineModeCombo(project, jrePathEditor, moduleComponent.component) {
            override fun productionOnly(): Boolean {
                // Comparing with TRUE makes a null result, such as an unresolved class, count as
                // false, so productionOnly is true only when the class is found in production
                // sources of the selected module.
                return java.lang.Boolean.TRUE == JavaParametersUtil.isClassInProductionSources(this@KtorRunConfigurationEditor.mainClassComponent.component.text,
                        this@KtorRunConfigurationEditor.moduleSelector.module)
            }
        }
        shortenCommandLineModeComboComponent.text = ExecutionBundle.message("application.configuration.shorten.command.line.label")
        shortenCommandLineModeComboComponent.labelLocation = BorderLayout.WEST
        (mainClassComponent.component.childComponent as EditorTextField).addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                // could be called in dumb mode
                val dumbService = DumbService.getInstance(project)
                // Class lookups need indexes, which are unavailable in dumb mode, so the change is
                // ignored then.
                if (dumbService.isDumb) {
                    return
                }
                val mainClass = mainClassComponent.component.text
                val module = moduleSelector.module
                // If the selected module already resolves the class, the current selection is
                // kept.
                if (module != null && moduleSelector.findClass(mainClass) != null) {
                    return
                }
                // This configuration module has no module chosen, so the lookup can find the class
                // outside the selected module.
                val configurationModule = JavaRunConfigurationModule(project, false)
                val psiClass = configurationModule.findClass(mainClass) ?: return
                val classModule = ModuleUtilCore.findModuleForPsiElement(psiClass)
                // Only accepted modules are selected automatically, so a module that fails
                // hasKtorLibrary is never chosen here even if it holds the class.
                if (classModule != null && moduleSelector.isModuleAccepted(classModule)) {
                    moduleComponent.component.setSelectedModule(classModule)
                }
            }
        })
    }

    override fun resetEditorFrom(s: KtorRunConfiguration) {
        // Nested class names use '$' and are shown with '.', so "a.App$Inner" appears as
        // "a.App.Inner"; a null runClass gives an empty field.
        mainClassComponent.component.text = s.runClass?.replace('$', '.') ?: ""
        commonProgramParameters.reset(s)
        moduleSelector.reset(s)
        jrePathEditor.setPathOrName(s.alternativeJrePath, s.isAlternativeJrePathEnabled)
        includeProvidedCheckboxComponent.component.isSelected = s.includeProvidedScope
        shortenCommandLineModeComboComponent.component.setSelectedItem(s.shortenCommandLine)
    }

    override fun applyEditorTo(s: KtorRunConfiguration) {
        val className = mainClassComponent.component.text
        val aClass = moduleSelector.findClass(className)
        // A resolved class is saved under its runtime qualified name, which restores '$' for
        // nested classes and reverses the display form used in resetEditorFrom; text that resolves
        // to no class is saved as typed.
        s.setMainClassName(if (aClass != null) JavaExecutionUtil.getRuntimeQualifiedName(aClass) else className)
        commonProgramParameters.applyTo(s)
        moduleSelector.applyTo(s)
        s.alternativeJrePath = jrePathEditor.jrePathOrName
        s.setAlternativeJrePathEnabled(jrePathEditor.isAlternativeJreSelected)
        s.includeProvidedScope = includeProvidedCheckboxComponent.component.isSelected
        s.shortenCommandLine = shortenCommandLineModeComboComponent.component.getSelectedItem()
    }

    override fun createEditor(): JComponent {
        // Returns the one panel built in the constructor on every call.
        return mainPanel
    }
}
