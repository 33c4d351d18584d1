// Stand-in for the IDE's UI DSL bindings: a component and a property follow each other both ways.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.Dimension
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

fun <T : AbstractButton> Cell<T>.bindSelected(property: GraphProperty<Boolean>) = apply {
    component.isSelected = property.get()
    component.addItemListener { property.set(component.isSelected) }
    property.afterChange { component.isSelected = it }
}

fun <T : JTextComponent> Cell<T>.bindText(property: GraphProperty<String>) = apply { component.bindText(property) }

@JvmName("bindTextWithBrowseButton")
fun Cell<TextFieldWithBrowseButton>.bindText(property: GraphProperty<String>) = apply { component.textField.bindText(property) }

private fun JTextComponent.bindText(property: GraphProperty<String>) {
    val component = this
    var updating = false
    component.text = property.get()
    component.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = changed()
        override fun removeUpdate(e: DocumentEvent) = changed()
        override fun changedUpdate(e: DocumentEvent) = changed()
        private fun changed() {
            if (!updating) property.set(component.text)
        }
    })
    property.afterChange {
        if (component.text != it) {
            updating = true
            component.text = it
            updating = false
        }
    }
}

fun <T> Cell<JComboBox<T>>.bindItem(property: GraphProperty<T>) = apply {
    component.selectedItem = property.get()
    @Suppress("UNCHECKED_CAST")
    component.addActionListener { property.set(component.selectedItem as T) }
    property.afterChange { component.selectedItem = it }
}

/** Makes the component about [columns] characters wide. */
fun <T : JComponent> Cell<T>.columns(columns: Int) = apply {
    when (val field = component) {
        is JTextField -> field.columns = columns
        else -> field.preferredSize = Dimension(columns * field.getFontMetrics(field.font).charWidth('m'), field.preferredSize.height)
    }
}
