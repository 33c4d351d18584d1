// Stand-in for the IDE's validation of a UI DSL text field: the field is checked on each edit and by validateFields().
package com.intellij.ide.starters.shared

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Cell
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * Adds the cell's text field to [validatedTextComponents]. Its error is the first message of [errorValidations];
 * the error, else the warning, is shown as the field's tooltip. The listeners live as long as the field.
 */
fun <T : JComponent?> Cell<T>.withValidation(
    errorValidations: List<TextValidationFunction>,
    warningValidation: TextValidationFunction?,
    validatedTextComponents: List<JTextField>,
    @Suppress("UNUSED_PARAMETER") parentDisposable: Disposable
): Cell<T> = apply {
    val field = when (val c = component) {
        is JTextField -> c
        is TextFieldWithBrowseButton -> c.textField
        else -> return@apply
    }
    @Suppress("UNCHECKED_CAST")
    (validatedTextComponents as MutableList<JTextField>) += field
    val validator = ComponentValidator { errorValidations.firstNotNullOfOrNull { it.checkText(field.text) } }.installOn(field)
    field.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = changed()
        override fun removeUpdate(e: DocumentEvent) = changed()
        override fun changedUpdate(e: DocumentEvent) = changed()
        private fun changed() {
            validator.revalidate()
            field.toolTipText = validator.validationInfo ?: warningValidation?.checkText(field.text)
        }
    })
}
