// Stand-in for the IDE's fragmented editor of a Java run configuration: the module fragment, then the fragments
// that the subclass adds, in one panel.
package com.intellij.execution.application

import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.configurations.ModuleBasedConfiguration
import com.intellij.execution.ui.CommonParameterFragments
import com.intellij.execution.ui.ModuleClasspathCombo
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.ProjectUtil
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

abstract class JavaSettingsEditorBase<S>(configuration: S) : SettingsEditor<S>()
        where S : ModuleBasedConfiguration<*, *>, S : CommonJavaRunConfigurationParameters {
    val project = configuration.project

    protected abstract fun customizeFragments(
        fragments: MutableList<SettingsEditorFragment<S, *>>,
        moduleClasspath: SettingsEditorFragment<S, ModuleClasspathCombo>,
        commonParameterFragments: CommonParameterFragments<S>,
    )

    val fragments: List<SettingsEditorFragment<S, *>> by lazy {
        val moduleClasspath = SettingsEditorFragment<S, ModuleClasspathCombo>("module.classpath", "Use classpath of module", null,
            ModuleClasspathCombo(), 10,
            { s, combo ->
                combo.removeAllItems()
                ProjectUtil.getModules(project).forEach(combo::addItem)
                combo.selectedModule = s.module
            },
            { s, combo -> s.module = combo.selectedModule }, { true })
        mutableListOf<SettingsEditorFragment<S, *>>(moduleClasspath).also { customizeFragments(it, moduleClasspath, CommonParameterFragments(project)) }
    }

    override fun resetEditorFrom(settings: S) = fragments.forEach { it.resetFrom(settings) }

    override fun applyEditorTo(settings: S) = fragments.forEach { it.applyTo(settings) }

    /**
     * Every fragment is stacked in one vertical panel and always shown, unlike the IDE's
     * fragmented editor, where the user can add or hide fragments.
     */
    override fun createEditor(): JComponent = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        fragments.forEach { add(it.component()) }
    }
}
