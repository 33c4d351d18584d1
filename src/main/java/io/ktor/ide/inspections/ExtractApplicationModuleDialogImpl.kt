/*
 * Asks for the name of a new application module, defaulting to myApplicationModule, and exposes
 * the typed value as moduleName. The text field is checked by the CHECK_NOT_EMPTY and
 * CHECK_NO_SLASHES validators, which are given validatedTextComponents. validate reruns the checks
 * through validateFields. A flag recorded on cancel lets callers tell a cancelled dialog from an
 * accepted one.
 */
package io.ktor.ide.inspections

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

class ExtractApplicationModuleDialogImpl(val project: Project) : DialogWrapper(project),
    ExtractApplicationModuleDialog, ComponentWithFieldValidation {

    override val validatedTextComponents: MutableList<JTextField> = mutableListOf()
    override val parentDisposable: Disposable = this.disposable

    private val propertyGraph = PropertyGraph()
    private val moduleNameProperty = propertyGraph.lazyProperty { "myApplicationModule" }

    override val moduleName: String get() = moduleNameProperty.get()
    /**
     * Keying on the class name makes the platform remember this dialog's size and position between
     * openings.
     */
    override fun getDimensionServiceKey(): String = this.javaClass.name
    override fun getHelpId(): String = "reference.ktor.dialogs.extractModule"
    override fun validate() {
        validateFields()
    }

    /**
     * Only doCancelAction sets this, so closing with OK leaves it false.
     */
    private var isCanceled = false
    override fun wasCanceled(): Boolean = isCanceled

    override fun createCenterPanel(): JComponent = panel {
        createTextField(
            KtorStarterBundle.message("ktor.module.extracted.name"),
            moduleNameProperty,
            true,
            comment = KtorStarterBundle.message("ktor.extract.module.test.text")
        ) {
            withValidation(
                listOf(CHECK_NOT_EMPTY, TestActionsUtils.CHECK_NO_SLASHES),
                null,
                validatedTextComponents,
                this@ExtractApplicationModuleDialogImpl.disposable
            )
        }
    }

    override fun doCancelAction() {
        // Set before delegating, so wasCanceled already reports true once the dialog has closed.
        isCanceled = true
        super.doCancelAction()
    }

    /**
     * This block runs after all property initializers, since init() builds the center panel from
     * moduleNameProperty.
     */
    init {
        title = KtorStarterBundle.message("ktor.extract.module.test.title")
        setOKButtonText(KtorStarterBundle.message("ktor.extract.module.extract.button.text"))

        init()
    }
}
