// Stand-in for the IDE's UI DSL radio button group: the radio buttons of its rows, one value each, bound to a property.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JRadioButton

class ButtonsGroup internal constructor(internal val panel: JComponent) {
    internal val buttons = mutableListOf<Pair<JRadioButton, Any?>>()
    private val group = ButtonGroup()

    internal fun add(button: JRadioButton, value: Any?) {
        group.add(button)
        buttons += button to value
    }

    internal companion object {
        /** The group whose rows are being built on this thread. */
        val building = ThreadLocal<ButtonsGroup?>()
    }
}

/** Selects the button of [getter]'s value; the panel's apply gives [setter] the selected button's value. */
fun <T> ButtonsGroup.bind(getter: () -> T, setter: (T) -> Unit) = apply {
    buttons.firstOrNull { it.second == getter() }?.first?.isSelected = true
    @Suppress("UNCHECKED_CAST")
    panel.putClientProperty(DialogPanel.APPLY, { buttons.firstOrNull { it.first.isSelected }?.let { setter(it.second as T) } })
}

/** A group of rows, in a panel of its own, whose radio buttons form one group. */
internal fun buildButtonsGroup(panel: Panel, init: Panel.() -> Unit): ButtonsGroup {
    val rows = Panel()
    val group = ButtonsGroup(rows.component)
    val outer = ButtonsGroup.building.get()
    ButtonsGroup.building.set(group)
    try {
        rows.init()
    } finally {
        ButtonsGroup.building.set(outer)
    }
    panel.component.add(rows.component)
    return group
}
