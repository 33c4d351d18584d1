/*
 * Shows a one-field dialog for the name of an extracted route extension, pre-filled with
 * suggestedName, and returns the entered text through getExtensionName. The field is tied to a
 * PropertyGraph property and checked by the CHECK_NOT_EMPTY and CHECK_NO_SLASHES validators. Those
 * validators get validatedTextComponents and the dialog's disposable.
 */
package io.ktor.ide.actions.routes

import com.intellij.ide.starters.shared.CHECK_NOT_EMPTY
import com.intellij.ide.starters.shared.withValidation
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.panel
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.actions.test.TestActionsUtils
import io.ktor.ide.initializr.settings.createTextField
import io.ktor.ide.utils.ComponentWithFieldValidation
import javax.swing.JComponent
import javax.swing.JTextField

class KtorExtractRouteDialogImpl(project: Project, suggestedName: String) : DialogWrapper(project),
    ComponentWithFieldValidation,
    KtorExtractRouteDialog {

    override val parentDisposable: Disposable = this.disposable
    override val validatedTextComponents: MutableList<JTextField> = mutableListOf()

    private val propertyGraph = PropertyGraph()
    /**
     * Lazy: suggestedName becomes the value on the first read, unless something set a value
     * earlier.
     */
    private val functionNameProperty = propertyGraph.lazyProperty { suggestedName }

    override fun getExtensionName(): String = functionNameProperty.get()

    override fun createCenterPanel(): JComponent = panel {
        createTextField(
            KtorStarterBundle.message("ktor.extracted.extension.name"),
            functionNameProperty,
            true,
            comment = EXTRACT_ROUTE
        ) {
            withValidation(
                listOf(CHECK_NOT_EMPTY, TestActionsUtils.CHECK_NO_SLASHES),
                null,
                validatedTextComponents,
                this@KtorExtractRouteDialogImpl.disposable
            )
        }
    }

    /**
     * This block sits after the property initializers because init() builds the center panel,
     * which needs functionNameProperty. The title and OK text are set before it.
     */
    init {
        title = KtorStarterBundle.message("ktor.extract.route.intention.text")
        setOKButtonText(KtorStarterBundle.message("ktor.extract.function.extract.button.text"))

        init()
    }
}
