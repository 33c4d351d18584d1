/*
 * Validates a plain text field as non-empty, free of whitespace, in website format and free of
 * reserved words, and returns the cell for chaining. It runs with the step as receiver, which is
 * where withSpecialValidation is resolved.
 */
package io.ktor.ide.initializr.settings

import com.intellij.ide.starters.shared.ValidationFunctions
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell

internal class TextFieldValidation(private val step: KtorProjectSettingsStep) :
    (Cell<JBTextField>) -> Cell<JBTextField> {
    override fun invoke(cell: Cell<JBTextField>): Cell<JBTextField> = with(step) {
        cell.withSpecialValidation(
            ValidationFunctions.CHECK_NOT_EMPTY,
            ValidationFunctions.CHECK_NO_WHITESPACES,
            CHECK_WEBSITE_FORMAT,
            ValidationFunctions.CHECK_NO_RESERVED_WORDS,
        )
    }
}
