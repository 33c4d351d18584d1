/*
 * Fills the project name row with a 25-column text field bound to the step's project name
 * property. The field is checked for emptiness and reserved words, gets a warning validator built
 * from the location property, and takes the initial focus.
 */
package io.ktor.ide.initializr.settings

import com.intellij.ide.starters.shared.ValidationFunctions
import com.intellij.ide.util.installNameGenerators
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

internal class ProjectNameRow(private val step: KtorProjectSettingsStep) : (Row) -> Unit {
    override fun invoke(row: Row) {
        val nameTextField = row.textField()
            .columns(25)
            .bindText(step.projectNameProperty)
        with(step) {
            nameTextField
                .withSpecialValidation(
                    listOf(
                        ValidationFunctions.CHECK_NOT_EMPTY,
                        ValidationFunctions.CHECK_NO_RESERVED_WORDS,
                    ),
                    ValidationFunctions.createLocationWarningValidator(step.locationProperty),
                ).focused()
        }

        // Name generators write into the same projectNameProperty that the field is bound to, and
        // they are keyed by the builder's id.
        row.installNameGenerators(
            step.builder.builderId,
            step.projectNameProperty,
        )
    }
}
