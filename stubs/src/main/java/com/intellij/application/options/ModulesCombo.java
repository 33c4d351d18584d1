// Stand-in for the IDE's combo box of a project's modules.
package com.intellij.application.options;

import com.intellij.openapi.module.Module;

import javax.swing.JComboBox;

public class ModulesCombo extends JComboBox<Module> {
    public Module getSelectedModule() {
        return (Module) getSelectedItem();
    }

    public void setSelectedModule(Module module) {
        setSelectedItem(module);
    }
}
