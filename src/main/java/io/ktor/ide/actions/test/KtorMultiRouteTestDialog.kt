/*
 * Builds one row per URL mapping with a check box and an editable test name, then fields for the
 * test class and package. All values sit in graph properties bound to the UI. The caller reads
 * them back through the getters, which turn the checked rows into test descriptors.
 */
package io.ktor.ide.actions.test

import com.intellij.ide.starters.shared.CHECK_NOT_EMPTY
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.PsiPackage
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.getFullPresentation
import io.ktor.ide.initializr.settings.createTextField
import io.ktor.ide.utils.ComponentWithFieldValidation
import javax.swing.JComponent
import javax.swing.JTextField

/**
 * Lets the user pick the routes to test: per route a check box and a test name, then the test
 * class and its package. Names must be non-empty and hold no slashes or quotes.
 */
class KtorMultiRouteTestDialog(
    val project: Project,
    name: String,
    mappings: List<KtorUrlMapping>,
    srcPackage: PsiPackage?
) : DialogWrapper(project), ComponentWithFieldValidation {

    /** A route picked for a test: its test name (in backticks unless a plain identifier), path and method. */
    data class SelectedUrl(val testName: String, val url: String, val method: String)

    /**
     * One route's fixed path and method, plus the state its row is bound to.
     */
    private class RouteRow(val url: String, val method: String, val selected: GraphProperty<Boolean>, val testName: GraphProperty<String>)

    override val validatedTextComponents: MutableList<JTextField> = mutableListOf()
    /**
     * The dialog's own disposable, so whatever is registered on it lives only as long as the
     * dialog.
     */
    override val parentDisposable: Disposable = disposable

    private val propertyGraph = PropertyGraph()
    private val rows = mappings.map {
        val url = it.urlPath.getFullPresentation()
        // Every route starts checked, and its test name is computed lazily from path and method
        // until the user types over it.
        RouteRow(url, it.method, propertyGraph.property(true), propertyGraph.lazyProperty { TestActionsUtils.calculateTestName(url, it.method) })
    }
    /**
     * For example, a name of module gives moduleTest.
     */
    private val testClassNameProperty = propertyGraph.lazyProperty { "${name}Test" }
    /**
     * Starts as the package of the source file's directory, or empty when there is none.
     */
    private val packageNameProperty = propertyGraph.lazyProperty { srcPackage?.qualifiedName ?: "" }

    val selectedUrls: List<SelectedUrl>
        get() = rows.filter { it.selected.get() }.map {
            val testName = it.testName.get()
            // A name such as getUsers matches and stays as it is, while GET /users has a space and
            // becomes `GET /users`. A leading digit or underscore also gets backticks.
            SelectedUrl(if (Regex("[a-zA-Z]([a-zA-Z0-9_])*").matches(testName)) testName else "`$testName`", it.url, it.method)
        }

    val testClassName: String get() = testClassNameProperty.get()

    val selectedPackageName: String get() = packageNameProperty.get()

    init {
        title = KtorStarterBundle.message("ktor.create.route.tests.title")
        // init() builds the panel through createCenterPanel, which reads rows, so it runs here,
        // after the properties above are set.
        init()
    }

    /**
     * The platform uses this key to remember the dialog's size and position.
     */
    override fun getDimensionServiceKey(): String = javaClass.name

    override fun createCenterPanel(): JComponent = panel {
        for (route in rows) {
            row {
                checkBox("${route.method} ${route.url}").bindSelected(route.selected)
                // The test name is validated even while its row is unchecked.
                textField().columns(25).bindText(route.testName).withSpecialValidation(CHECK_NOT_EMPTY, TestActionsUtils.CHECK_NO_SLASHES)
            }
        }
        createTextField(KtorStarterBundle.message("ktor.test.class.name"), testClassNameProperty) {
            withSpecialValidation(CHECK_NOT_EMPTY, TestActionsUtils.CHECK_NO_SLASHES)
        }
        // The package field has no validation, so it may be left empty.
        createTextField(KtorStarterBundle.message("ktor.test.package.name"), packageNameProperty)
    }

    override fun validate() {
        validateFields()
    }
}
