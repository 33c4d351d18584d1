/*
 * Checks text fields and attaches validators to UI DSL cells. The withSpecialValidation extensions
 * pass each cell to withValidation together with the shared validatedTextComponents list and
 * parentDisposable. validateFields later revalidates every field in that list.
 */
package io.ktor.ide.utils

import com.intellij.ide.starters.shared.TextValidationFunction
import com.intellij.ide.starters.shared.withValidation
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.dsl.builder.Cell
import javax.swing.JComponent
import javax.swing.JTextField

interface ComponentWithFieldValidation {
    val validatedTextComponents: List<JTextField>
    val parentDisposable: Disposable

    /**
     * Revalidates every field without stopping at the first error. Fields with no
     * ComponentValidator are skipped. Returns true only when no field reports validation info.
     */
    fun validateFields(): Boolean {
        var errorFound = false
        for (component in validatedTextComponents) {
            ComponentValidator.getInstance(component).ifPresent {
                it.revalidate()
                if (it.validationInfo != null) {
                    // Focus only the first invalid field
                    if (!errorFound) {
                        component.requestFocus()
                    }
                    errorFound = true
                }
            }
        }
        return !errorFound
    }


    fun <T : JComponent?> Cell<T>.withSpecialValidation(vararg errorValidations: TextValidationFunction): Cell<T> {
        // The vararg form passes no warning validation.
        return withSpecialValidation(errorValidations.asList(), null)
    }

    fun <T : JComponent?> Cell<T>.withSpecialValidation(
        errorValidations: List<TextValidationFunction>,
        warningValidation: TextValidationFunction?
    ): Cell<T> {
        return withValidation(errorValidations, warningValidation, validatedTextComponents, parentDisposable)
    }
}
