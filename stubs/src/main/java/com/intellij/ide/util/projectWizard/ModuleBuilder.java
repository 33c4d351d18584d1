// Stand-in for the IDE's builder of a new module: the wizard's steps and the set-up of the module it creates.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public abstract class ModuleBuilder {
    private String contentEntryPath;
    private Sdk moduleJdk;

    public abstract String getBuilderId();

    public abstract ModuleType<?> getModuleType();

    public abstract String getDescription();

    public abstract int getWeight();

    public abstract String getPresentableName();

    public abstract Icon getNodeIcon();

    public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
        return new ModuleWizardStep[0];
    }

    public boolean isSuitableSdkType(SdkTypeId sdkType) {
        return true;
    }

    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        return null;
    }

    public ModuleWizardStep modifyProjectTypeStep(SettingsStep settingsStep) {
        return null;
    }

    /** Steps of the host's wizard that this builder's own steps replace. */
    public List<Class<? extends ModuleWizardStep>> getIgnoredSteps() {
        return new ArrayList<>();
    }

    /** The host keeps no module settings of its own to set up. */
    public void setupModule(Module module) throws ConfigurationException {
    }

    public abstract void setupRootModel(ModifiableRootModel modifiableRootModel) throws ConfigurationException;

    /** The content entry of the model for the content folder, if one is set. */
    protected ContentEntry doAddContentEntry(ModifiableRootModel modifiableRootModel) {
        return contentEntryPath == null || modifiableRootModel == null ? null : modifiableRootModel.addContentEntry(contentEntryPath);
    }

    public String getContentEntryPath() {
        return contentEntryPath;
    }

    public void setContentEntryPath(String contentEntryPath) {
        this.contentEntryPath = contentEntryPath;
    }

    public Sdk getModuleJdk() {
        return moduleJdk;
    }
}
