// Stand-in for the IDE's builder of simple settings groups: a titled group of check boxes bound to getters and setters.
package com.intellij.openapi.options

import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

abstract class ConfigurableBuilder(private val title: String) : UnnamedConfigurable {
    private class BoundCheckBox(val checkBox: JCheckBox, val getter: () -> Boolean, val setter: (Boolean) -> Unit) {
        val isModified get() = checkBox.isSelected != getter()
    }

    private val checkBoxes = mutableListOf<BoundCheckBox>()

    fun checkBox(title: String, getter: () -> Boolean, setter: (Boolean) -> Unit) {
        checkBoxes += BoundCheckBox(JCheckBox(title), getter, setter)
    }

    override fun createComponent(): JComponent = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = BorderFactory.createTitledBorder(title)
        checkBoxes.forEach { add(it.checkBox) }
    }

    override fun isModified() = checkBoxes.any { it.isModified }

    /** Calls the setter of each check box that was changed. */
    override fun apply() = checkBoxes.filter { it.isModified }.forEach { it.setter(it.checkBox.isSelected) }

    override fun reset() = checkBoxes.forEach { it.checkBox.isSelected = it.getter() }
}
