// Stand-in for the IDE's combo box of a project's modules.
package com.intellij.application.options

import com.intellij.openapi.module.Module
import javax.swing.JComboBox

open class ModulesCombo : JComboBox<Module>() {
    var selectedModule: Module?
        get() = selectedItem as Module?
        set(module) {
            selectedItem = module
        }
}
