// Stand-in for the IDE's module choice of a run configuration editor, over a modules combo box.
package com.intellij.execution.ui;

import com.intellij.application.options.ModulesCombo;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

public class ConfigurationModuleSelector {
    private final Project project;
    private final ModulesCombo modulesCombo;

    public ConfigurationModuleSelector(Project project, ModulesCombo modulesCombo) {
        this.project = project;
        this.modulesCombo = modulesCombo;
    }

    public boolean isModuleAccepted(Module module) {
        return true;
    }

    public Module getModule() {
        return modulesCombo.getSelectedModule();
    }

    /** The class found from the chosen module. */
    public PsiClass findClass(String className) {
        JavaRunConfigurationModule runModule = new JavaRunConfigurationModule(project, true);
        runModule.setModule(getModule());
        return runModule.findClass(className);
    }
}
