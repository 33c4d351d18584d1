/*
 * Builds the fragment-based settings editor for the Ktor run configuration. customizeFragments
 * appends the target path, program arguments, two toggle tags, a main class field and a JRE path
 * selector. The JRE selector is built from the module combo and the main class field. The main
 * class field offers only classes with a main method and only modules that have the Ktor server
 * library. When the typed class lives in another module, the module combo switches to that module.
 * Each fragment reads from and writes to the KtorRunConfiguration through its own getter and
 * setter lambdas.
 */
package io.ktor.ide.run

import com.intellij.application.options.ModulesCombo
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.application.ClassEditorField
import com.intellij.execution.application.JavaSettingsEditorBase
import com.intellij.execution.configurations.JavaRunConfigurationModule
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.ui.ClassBrowser
import com.intellij.execution.ui.CommandLinePanel
import com.intellij.execution.ui.CommonJavaFragments
import com.intellij.execution.ui.CommonParameterFragments
import com.intellij.execution.ui.ConfigurationModuleSelector
import com.intellij.execution.ui.DefaultJreSelector
import com.intellij.execution.ui.ModuleClasspathCombo
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.TagButton
import com.intellij.execution.ui.TargetPathFragment
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.DumbService
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiMethodUtil
import com.intellij.util.ui.UIUtil
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.hasKtorServerLibrary

class KtorRunConfigurationFragmentEditor(runConfiguration: KtorRunConfiguration) : JavaSettingsEditorBase<KtorRunConfiguration>(runConfiguration) {

    override fun customizeFragments(
        fragments: MutableList<SettingsEditorFragment<KtorRunConfiguration, *>>,
        moduleClasspath: SettingsEditorFragment<KtorRunConfiguration, ModuleClasspathCombo>,
        commonParameterFragments: CommonParameterFragments<KtorRunConfiguration>
    ) {
        fragments.add(TargetPathFragment())
        fragments.add(commonParameterFragments.programArguments())
        fragments.add(enableDevelopmentModeTag())
        fragments.add(providedScopeEditorTag())

        // The main class fragment is created before the JRE fragment because the JRE selector
        // needs its component.
        val mainClassFragment = createMainClass(moduleClasspath.component())
        fragments += mainClassFragment

        // The default JRE is derived from the source root dependencies of the chosen module and
        // main class, so changing either one can change the suggested JRE.
        val jreSelector = DefaultJreSelector.fromSourceRootsDependencies(moduleClasspath.component(), mainClassFragment.component())
        fragments += CommonJavaFragments.createJrePath(jreSelector)
    }

    private fun providedScopeEditorTag(): SettingsEditorFragment<KtorRunConfiguration, TagButton> {

        val title = ExecutionBundle.message("application.configuration.include.provided.scope")
        val group = ExecutionBundle.message("group.java.options")

        // The tag is identified by the id include.provided. Its on/off state moves between the
        // configuration and the button through the getter and setter objects.
        return SettingsEditorFragment.createTag(
            "include.provided", title, group,
            IncludeProvidedScopeGetter,
            IncludeProvidedScopeSetter
        )
    }

    private fun createMainClass(modulesCombo: ModulesCombo): SettingsEditorFragment<KtorRunConfiguration, ClassEditorField> {
        val moduleSelector = object : ConfigurationModuleSelector(project, modulesCombo) {
            // Only modules where hasKtorServerLibrary returns true are accepted. The document
            // listener below checks this same rule before it switches modules.
            override fun isModuleAccepted(module: Module): Boolean {
                return module.hasKtorServerLibrary()
            }
        }

        // Classes that have a main method are shown in completion. Every other declaration,
        // including anything that is not a PsiClass, is hidden.
        val visibilityChecker = JavaCodeFragment.VisibilityChecker { declaration, _ ->
            when {
                declaration is PsiClass && PsiMethodUtil.hasMainMethod(declaration) -> JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
                else -> JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
            }
        }

        val classBrowser = ClassBrowser.AppClassBrowser(project, moduleSelector)
        val mainClass = ClassEditorField.createClassField(project, null, visibilityChecker, classBrowser).apply {
            background = UIUtil.getTextFieldBackground()
            setShowPlaceholderWhenFocused(true)
            CommonParameterFragments.setMonospaced(this)
            CommandLinePanel.setMinimumWidth(this, 300)

            val placeholder = ExecutionBundle.message("application.configuration.main.class.placeholder")
            setPlaceholder(placeholder)
            accessibleContext.accessibleName = placeholder
        }

        // Switches to the module that contains the entered class when the selected module can't resolve it
        mainClass.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                // While the IDE is still indexing, the lookup is skipped, since class resolution
                // depends on indices.
                if (DumbService.getInstance(mainClass.project).isDumb) return

                val mainClassName = mainClass.text
                // If a module is selected and it already resolves the class, the selection is
                // kept.
                if (moduleSelector.module != null && moduleSelector.findClass(mainClassName) != null) {
                    return
                }

                // Otherwise the name is resolved through a configuration module built for the
                // whole project. If no class or owning module is found, the combo is left
                // unchanged.
                val psiClass = JavaRunConfigurationModule(mainClass.project, false).findClass(mainClassName) ?: return
                val module = ModuleUtilCore.findModuleForPsiElement(psiClass) ?: return
                // The combo is switched only to modules the selector accepts, so a module without
                // the Ktor library is never selected here.
                if (moduleSelector.isModuleAccepted(module)) {
                    modulesCombo.selectedModule = module
                }
            }
        })

        val title = ExecutionBundle.message("application.configuration.main.class")

        val mainClassFragment = SettingsEditorFragment<KtorRunConfiguration, ClassEditorField>(
            "mainClass",
            title,
            null,
            mainClass,
            20,
            { c, component -> component.setClassName(c.runClass) },
            { c, component -> c.setMainClassName(component.className) },
            { true }
        )

        // The main class cannot be removed from the editor, because the configuration always needs
        // one.
        mainClassFragment.isRemovable = false
        // The inner editor's content component is used when an editor exists; otherwise the field
        // itself is used.
        mainClassFragment.setEditorGetter { it.editor?.contentComponent ?: it }

        // Any error from checkClass is attached to the main class field, so the warning shows on
        // that input.
        mainClassFragment.setValidation { c: KtorRunConfiguration ->
            listOf(RuntimeConfigurationException.validate(mainClass) { c.checkClass() })
        }

        return mainClassFragment
    }

    private fun enableDevelopmentModeTag(): SettingsEditorFragment<KtorRunConfiguration, TagButton> {
        // The tag reads and writes the ktorDevelopmentMode property directly and sits in the Ktor
        // fragment group.
        return SettingsEditorFragment.createTag("ktor.development.mode",
            KtorStarterBundle.message("ktor.run.config.enable.development.mode.tag"),
            KtorStarterBundle.message("ktor.run.config.fragment.group"),
            KtorRunConfiguration::ktorDevelopmentMode, { config, value -> config.ktorDevelopmentMode = value }
        ).apply {
            // The description and hint give the user extra text about the tag.
            actionDescription = KtorStarterBundle.message("ktor.run.config.enable.development.mode.tag.description")
            actionHint = KtorStarterBundle.message("ktor.run.config.enable.development.mode.tag.hint")
        }
    }
}
