/*
 * Checks the name, location and website validation of the settings step. An anonymous
 * ComponentWithFieldValidation gets three text fields inside a panel, each bound to a property
 * from one graph. The test then swaps each property between a good and a bad value and asks the
 * form to validate all of its fields. A second test calls the website format check directly and
 * expects, for each input, the message of the first rule it breaks.
 */
package io.ktor.ide.initializr.settings

import com.intellij.ide.starters.shared.ValidationFunctions
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.dsl.builder.panel
import io.ktor.ide.utils.ComponentWithFieldValidation
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JTextField
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The settings step needs a module builder, which the licence check refuses: its fields' checks are built here as its helpers build them. */
class SettingsValidationTest {
    @Test
    fun `a good name, location and website pass and a bad one of each is refused`(@TempDir dir: File) {
        // An anonymous form with an empty field list and a disposable that does nothing.
        val form = object : ComponentWithFieldValidation {
            override val validatedTextComponents = mutableListOf<JTextField>()
            override val parentDisposable = Disposable {}
        }
        // Properties of one graph are bound to the fields, so setting a property changes what the
        // next validation sees.
        val graph = PropertyGraph()
        val name = graph.property("demo")
        val location = graph.property(dir.path)
        val website = graph.property("example.com")
        panel {
            with(form) {
                createTextField("Name", name) {
                    // Besides the name rules, the name gets a location warning check built from
                    // the location property.
                    withSpecialValidation(
                        listOf(ValidationFunctions.CHECK_NOT_EMPTY, ValidationFunctions.CHECK_NO_RESERVED_WORDS),
                        ValidationFunctions.createLocationWarningValidator(location)
                    )
                }
                createTextField("Location", location) {
                    withSpecialValidation(ValidationFunctions.CHECK_NOT_EMPTY, ValidationFunctions.CHECK_LOCATION_FOR_ERROR)
                }
                createTextField("Website", website) {
                    withSpecialValidation(
                        ValidationFunctions.CHECK_NOT_EMPTY, ValidationFunctions.CHECK_NO_WHITESPACES,
                        CHECK_WEBSITE_FORMAT, ValidationFunctions.CHECK_NO_RESERVED_WORDS
                    )
                }
            }
        }
        // All three start with good values: demo, the temporary directory and example.com.
        assertTrue(form.validateFields())

        val file = File(dir, "file").apply { writeText("") }
        // One bad value at a time: a reserved word as the name, an existing file as the location,
        // and a website part starting with a digit. Each good value is restored, so each case
        // fails only for its own field.
        for ((property, bad) in listOf(name to "class", location to file.path, website to "com.1app")) {
            val good = property.get()
            property.set(bad)
            assertFalse(form.validateFields(), bad)
            property.set(good)
        }
    }

    @Test
    fun `the website check names the first rule broken`() {
        // Underscores are allowed, and null means no rule is broken.
        assertNull(CHECK_WEBSITE_FORMAT.checkText("my_company.example"))
        assertEquals("The part '' is invalid: each part must start with a Latin letter", CHECK_WEBSITE_FORMAT.checkText(""))
        assertEquals("Only Latin letters, digits, dots and underscores are allowed here", CHECK_WEBSITE_FORMAT.checkText("ex-ample.com"))
        // This input also has an empty last part, yet the dot rule is reported, so that rule is
        // checked before the part rule.
        assertEquals("Must not start or end with a dot", CHECK_WEBSITE_FORMAT.checkText("example.com."))
        assertEquals("Must not contain two dots in a row", CHECK_WEBSITE_FORMAT.checkText("example..com"))
        assertEquals("The part '1app' is invalid: each part must start with a Latin letter", CHECK_WEBSITE_FORMAT.checkText("com.1app"))
    }
}
