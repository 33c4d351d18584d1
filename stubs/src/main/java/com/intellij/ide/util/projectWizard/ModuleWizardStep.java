// Stand-in for the IDE's new-project wizard step: a component, shown after updateStep(), read back by updateDataModel().
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

public abstract class ModuleWizardStep {
    public abstract JComponent getComponent();

    /** Hands the step's input on to the builder when the user moves past the step. */
    public abstract void updateDataModel();

    public boolean validate() throws ConfigurationException {
        return true;
    }

    /** Called each time before the step is shown. */
    public void updateStep() {
    }

    public void disposeUIResources() {
    }

    public String getHelpId() {
        return null;
    }
}
