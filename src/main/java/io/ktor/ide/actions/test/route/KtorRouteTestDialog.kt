/*
 * Shows a dialog with one text field holding a test function name, prefilled from the route and
 * the method name passed in (TestActionsUtils.calculateTestName). The name lives in a graph
 * property, and callers read it back through testName once the dialog closes. Creating the field
 * adds it to validatedTextComponents, so validate() can run the not-empty and no-slash checks on it
 * through validateFields(). The constructor calls DialogWrapper.init(), which builds the panel
 * through createCenterPanel.
 */
package io.ktor.ide.actions.test.route

import com.intellij.ide.starters.shared.CHECK_NOT_EMPTY
import com.intellij.ide.starters.shared.withValidation
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.panel
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.actions.test.TestActionsUtils
import io.ktor.ide.utils.ComponentWithFieldValidation
import io.ktor.ide.initializr.settings.createTextField
import javax.swing.JComponent
import javax.swing.JTextField

class KtorRouteTestDialog(
    val project: Project,
    val route: String,
    val methodName: String
) : DialogWrapper(project), ComponentWithFieldValidation {

    override val validatedTextComponents: MutableList<JTextField> = mutableListOf()

    /**
     * Validation listeners are tied to this dialog's disposable, so they are released when the
     * dialog is.
     */
    override val parentDisposable: Disposable = disposable

    private val propertyGraph = PropertyGraph()

    private val routeTestNameProperty = propertyGraph.lazyProperty { TestActionsUtils.calculateTestName(route, methodName) }

    val testName: String get() = routeTestNameProperty.get()

    init {
        // This must come after the property fields, because init() builds the panel that reads
        // routeTestNameProperty.
        init()
    }

    /**
     * Window size and position are stored under the class name, so they are shared by every
     * instance of this dialog.
     */
    override fun getDimensionServiceKey(): String = this::class.java.name

    override fun getHelpId(): String = "reference.ktor.dialogs.routeTest"

    override fun createCenterPanel(): JComponent = panel {
        createTextField(
            KtorStarterBundle.message("ktor.route.test.name"),
            routeTestNameProperty,
            true
        ) {
            withValidation(
                listOf(CHECK_NOT_EMPTY, TestActionsUtils.CHECK_NO_SLASHES),
                null,
                validatedTextComponents,
                this@KtorRouteTestDialog.disposable
            )
        }
    }

    override fun validate() {
        validateFields()
    }
}
