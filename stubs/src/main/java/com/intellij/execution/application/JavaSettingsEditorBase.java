// Stand-in for the IDE's fragmented editor of a Java run configuration: the module fragment, then the fragments
// that the subclass adds, in one panel.
package com.intellij.execution.application;

import com.intellij.execution.CommonJavaRunConfigurationParameters;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.ui.CommonParameterFragments;
import com.intellij.execution.ui.ModuleClasspathCombo;
import com.intellij.execution.ui.SettingsEditorFragment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public abstract class JavaSettingsEditorBase<S extends ModuleBasedConfiguration<?, ?> & CommonJavaRunConfigurationParameters>
        extends SettingsEditor<S> {
    private final Project project;
    private List<SettingsEditorFragment<S, ?>> fragments;

    protected JavaSettingsEditorBase(S configuration) {
        project = configuration.getProject();
    }

    public Project getProject() {
        return project;
    }

    protected abstract void customizeFragments(List<SettingsEditorFragment<S, ?>> fragments,
                                               SettingsEditorFragment<S, ModuleClasspathCombo> moduleClasspath,
                                               CommonParameterFragments<S> commonParameterFragments);

    public List<SettingsEditorFragment<S, ?>> getFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
            SettingsEditorFragment<S, ModuleClasspathCombo> moduleClasspath = new SettingsEditorFragment<>(
                    "module.classpath", "Use classpath of module", null, new ModuleClasspathCombo(), 10,
                    (s, combo) -> {
                        combo.removeAllItems();
                        for (Module module : ProjectUtil.getModules(project)) combo.addItem(module);
                        combo.setSelectedModule(s.getModule());
                    },
                    (s, combo) -> s.setModule(combo.getSelectedModule()), s -> true);
            fragments.add(moduleClasspath);
            customizeFragments(fragments, moduleClasspath, new CommonParameterFragments<>(project));
        }
        return fragments;
    }

    @Override
    protected void resetEditorFrom(S settings) {
        for (SettingsEditorFragment<S, ?> fragment : getFragments()) fragment.resetFrom(settings);
    }

    @Override
    protected void applyEditorTo(S settings) {
        for (SettingsEditorFragment<S, ?> fragment : getFragments()) fragment.applyTo(settings);
    }

    @Override
    protected JComponent createEditor() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (SettingsEditorFragment<S, ?> fragment : getFragments()) panel.add(fragment.component());
        return panel;
    }
}
