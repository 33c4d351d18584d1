/*
 * Applies the non-empty and location-error checks to a location field with a browse button, and
 * returns the same cell type so the call chains in the UI builder. It runs with the step as
 * receiver, which is where withSpecialValidation is resolved.
 */
package io.ktor.ide.initializr.settings

import com.intellij.ide.starters.shared.ValidationFunctions
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Cell

internal class LocationFieldValidation(private val step: KtorProjectSettingsStep) :
    (Cell<TextFieldWithBrowseButton>) -> Cell<TextFieldWithBrowseButton> {
    override fun invoke(cell: Cell<TextFieldWithBrowseButton>): Cell<TextFieldWithBrowseButton> = with(step) {
        cell.withSpecialValidation(
            ValidationFunctions.CHECK_NOT_EMPTY,
            ValidationFunctions.CHECK_LOCATION_FOR_ERROR,
        )
    }
}
