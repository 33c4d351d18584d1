/*
 * Tests the Ktor route inline and extract intentions against Kotlin sources built as PSI in a
 * temporary project. Each test writes a project folder with a Gradle build file and assembles an
 * Application module holding a routing block through the io.ktor.ide builders. It then writes that
 * module as Routing.kt, looks the intention up by class name among the plugin's intentionAction
 * extensions, and drives it through an editor whose caret or selection sits on the built elements.
 * Dialogs the extract intention opens are answered from a watcher thread, so the call that opens a
 * dialog must run inside answering.
 */
package io.ktor.ide.actions.routes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import host.KotlinInlineFunctionHandler
import host.PluginDescriptor
import host.openProject
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.function
import io.ktor.ide.ktFile
import io.ktor.ide.lambda
import io.ktor.ide.str
import io.ktor.ide.type
import io.ktor.ide.typeRef
import org.jetbrains.kotlin.analysis.api.permissions.KaAnalysisPermissionRegistry
import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractableCodeDescriptor
import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractionData
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtExpression
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RouteRefactoringsTest {
    /**
     * JUnit gives each test a fresh temporary directory, and every project folder is created
     * beneath it.
     */
    @TempDir
    lateinit var dir: File

    private val route = type("io.ktor.server.routing.Route")
    /**
     * Routing gets route as its second argument, the Route type the extract test expects an
     * enclosing Routing receiver to inherit.
     */
    private val routingType = type("io.ktor.server.routing.Routing", route)
    private val application = type("io.ktor.server.application.Application")

    /**
     * The build text is the whole build.gradle.kts, so the default names the server core library
     * and passing "" gives a project without it; the project is opened at the module folder
     * itself.
     */
    private fun project(name: String = "app", build: String = "implementation(\"io.ktor:ktor-server-core:2.3.0\")"): Project {
        File(dir, name).apply { mkdirs() }.resolve("build.gradle.kts").writeText(build)
        return openProject(File(dir, name))
    }

    /**
     * Both the trailing lambda's receiver and the call's receiver are Route, the shape of a nested
     * builder such as get("/") { } inside routing.
     */
    private fun r(name: String, vararg arguments: KtExpression) = call(name, *arguments, lambda = lambda(receiver = route), receiver = route)

    /**
     * Builds routing { routes } as a call on Application whose lambda receiver is Routing.
     */
    private fun routing(vararg routes: PsiElement) = call("routing", lambda = lambda(*routes, receiver = routingType), receiver = application)

    /**
     * Writes the declarations to src/main/kotlin/Routing.kt inside the project's folder, in
     * package com.example with no imports.
     */
    private fun source(project: Project, vararg declarations: KtDeclaration) =
        ktFile(project, File(dir, project.name), "src/main/kotlin/Routing.kt", "com.example", listOf(), *declarations)

    private fun module(vararg statements: PsiElement) = function("module", receiver = typeRef("Application", application), body = block(*statements))

    /**
     * Matches the class name suffix with a leading dot, so a class whose name merely ends with the
     * same letters is not picked; single throws unless exactly one extension matches.
     */
    private fun intention(className: String) = PluginDescriptor.extensions("intentionAction").single { it["className"]!!.endsWith(".$className") }
        .let { PluginDescriptor.instantiate<IntentionAction>(it["className"]!!)!! }

    private fun caretAt(file: PsiFile, offset: Int) = Editor.forFile(file).apply { caretModel.moveToOffset(offset) }

    /**
     * The selection runs from the start of first to the end of last, so first must not come after
     * last in the file.
     */
    private fun selecting(file: PsiFile, first: PsiElement, last: PsiElement) =
        Editor.forFile(file).apply { caretModel.currentCaret.setSelection(first.textRange.startOffset, last.textRange.endOffset) }

    @Test
    fun `inline hands the declaration of the Route extension at the caret to the inline handler`() {
        val project = project()
        val userRoutes = function("userRoutes", receiver = typeRef("Route", route), body = block(r("get", str("/"))))
        val use = call("userRoutes", receiver = routingType, target = userRoutes)
        val file = source(project, module(routing(use)), userRoutes)
        val intention = intention("KtorInlineRouteIntention")
        // One character past the start puts the caret inside the callee name userRoutes rather
        // than in front of the call.
        val editor = caretAt(file, use.textRange.startOffset + 1)
        assertTrue(intention.isAvailable(project, editor, file))

        intention.invoke(project, editor, file)
        // The handler receives the extension's declaration, not the call expression at the caret.
        assertEquals(userRoutes, KotlinInlineFunctionHandler.handed.last())
        // After the intention returns, Kotlin analysis must not be left allowed on the event
        // thread.
        assertFalse(KaAnalysisPermissionRegistry.getInstance().isAnalysisAllowedOnEdt)
    }

    @Test
    fun `inline - not on routing calls, calls on other receivers or without the server library, found just after the call, nothing when no handler accepts`() {
        val project = project()
        val get = r("get", str("/"))
        val userRoutes = function("userRoutes", receiver = typeRef("Route", route), body = block(get))
        val use = call("userRoutes", receiver = routingType, target = userRoutes)
        val unresolved = call("other", receiver = routingType)
        val plain = call("configure", receiver = application)
        val file = source(project, module(plain, routing(use, unresolved)), userRoutes)
        val intention = intention("KtorInlineRouteIntention")
        // The caret is in get inside the Route extension's body: a routing builder call itself is
        // not offered for inlining.
        assertFalse(intention.isAvailable(project, caretAt(file, get.textRange.startOffset + 1), file))
        // plain is a call on an Application receiver, so it is not a Route extension call.
        assertFalse(intention.isAvailable(project, caretAt(file, plain.textRange.startOffset + 1), file))
        // A caret exactly at the end offset, just past the call, still finds it.
        assertTrue(intention.isAvailable(project, caretAt(file, use.textRange.endOffset), file))

        // The handler's record is compared by size before and after, because unresolved has no
        // target and invoking on it must hand nothing over.
        val handed = KotlinInlineFunctionHandler.handed.size
        intention.invoke(project, caretAt(file, unresolved.textRange.startOffset + 1), file)
        assertEquals(handed, KotlinInlineFunctionHandler.handed.size)

        // This project's build file is empty, so the server library is missing and even a call
        // that resolves to a Route extension is not offered.
        val other = project("other", "")
        val otherUse = call("userRoutes", receiver = routingType, target = userRoutes)
        val otherFile = source(other, module(routing(otherUse)))
        assertFalse(intention.isAvailable(other, caretAt(otherFile, otherUse.textRange.startOffset + 1), otherFile))
    }

    @Test
    fun `extract moves the selected routing code into the named Route extension, Cancel changes nothing`() {
        val project = project()
        val get = r("get", str("/a"))
        val post = r("post", str("/b"))
        val file = source(project, module(routing(get, post)))
        // The selected text is captured before any change so the extracted body can be checked
        // verbatim.
        val selected = file.text.substring(get.textRange.startOffset, post.textRange.endOffset)
        val before = file.text
        val intention = intention("KtorExtractRouteIntentionImpl")
        val editor = selecting(file, get, post)
        assertTrue(intention.isAvailable(project, editor, file))

        // Pressing Cancel must leave the file's text identical to before.
        answering({ press("Cancel") }) { intention.invoke(project, editor, file) }
        assertEquals(before, file.text)

        // After the name is entered and Extract is pressed, the routing body holds only
        // userRoutes(), and a new top-level fun Route.userRoutes() wrapping the selected text
        // follows the module's closing brace.
        answering({ field().text = "userRoutes"; press("Extract") }) { intention.invoke(project, editor, file) }
        assertTrue("routing {\nuserRoutes()\n}" in file.text, file.text)
        assertTrue("}\n\nfun Route.userRoutes() {\n$selected\n}\n" in file.text, file.text)
    }

    @Test
    fun `extract dialog - opens with the suggested name, refuses an empty name, slashes and quotes`() {
        // The dialog is built directly with "extracted" as its suggested name, without going
        // through the intention.
        val dialog = KtorExtractRouteDialogImpl(project(), "extracted")
        val seen = mutableListOf<Any>()
        // The step records the initial field text, then validateFields for each name, so seen
        // becomes ["extracted", true, false, false, false, false]: only "userRoutes" passes.
        answering({
            seen += field().text
            for (name in listOf("userRoutes", "", "a/b", "it's", "say\"hi\"")) {
                field().text = name
                seen += dialog.validateFields()
            }
            press("Cancel")
        }) { dialog.showAndGet() }
        assertEquals(listOf<Any>("extracted", true, false, false, false, false), seen)
    }

    @Test
    fun `extract - not offered outside routing code, the receiver is the Route class the enclosing receiver inherits`() {
        val project = project()
        val plain = call("configure", receiver = application)
        val get = r("get", str("/a"))
        val userRoutes = function("userRoutes", receiver = typeRef("Route", route), body = block(get))
        val file = source(project, module(plain, routing()), userRoutes)
        val intention = intention("KtorExtractRouteIntentionImpl")
        // Selecting a call on Application, outside any routing lambda, does not offer extraction.
        assertFalse(intention.isAvailable(project, selecting(file, plain, plain), file))
        // A bare caret inside get without a selection does not offer it either; the same element
        // selected does.
        assertFalse(intention.isAvailable(project, caretAt(file, get.textRange.startOffset), file))
        assertTrue(intention.isAvailable(project, selecting(file, get, get), file))

        // Uses the older io.ktor.routing package names, with Routing built on Route, to show that
        // the receiver follows the supertype rather than a fixed class.
        val ktor1Routing = type("io.ktor.routing.Routing", type("io.ktor.routing.Route"))
        var result: ExtractableCodeDescriptor? = null
        // The dialog factory returns a dialog that always confirms and reports the suggested name
        // with "!" appended, so the result shows which name was used.
        val helper = KtorRouteExtractionEngineHelper { _, name -> object : KtorExtractRouteDialog {
            override fun showAndGet() = true
            override fun getExtensionName() = "$name!"
        } }
        // The descriptor arrives with Routing as its receiver; configureAndRun passes the
        // rewritten descriptor to the callback.
        helper.configureAndRun(project, Editor.forFile(file), ExtractableCodeDescriptor(ExtractionData(file, get.textRange, userRoutes), "x", ktor1Routing)) { result = it }
        // The Routing receiver has been replaced by the Route it inherits, and the name "x" has
        // passed through the dialog to become "x!".
        assertEquals("io.ktor.routing.Route", result!!.receiverType!!.canonicalText)
        assertEquals("x!", result!!.name)
    }

    /**
     * Flattens the component tree depth first, each parent before its children.
     */
    private fun Container.descendants(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.descendants() ?: emptyList()) }

    /**
     * single fails unless the dialog holds exactly one text field.
     */
    private fun JDialog.field() = contentPane.descendants().filterIsInstance<JTextField>().single()

    /**
     * Clicks the first button whose text matches exactly; steps run inside invokeAndWait, so the
     * click happens on the event thread.
     */
    private fun JDialog.press(text: String) = contentPane.descendants().filterIsInstance<AbstractButton>().first { it.text == text }.doClick()

    /** Runs [action], answering the one dialog it shows by [step]. */
    private fun answering(step: JDialog.() -> Unit, action: () -> Unit) {
        // Windows that exist before the action are ignored, so only a dialog the action opens is
        // answered.
        val before = Window.getWindows().toSet()
        // A daemon thread polls every 20 ms, answers the first new showing JDialog on the event
        // thread and then ends, so only one dialog is handled.
        val watcher = thread(isDaemon = true) {
            while (true) {
                val dialog = Window.getWindows().firstOrNull { it is JDialog && it.isShowing && it !in before } as JDialog?
                if (dialog != null) return@thread SwingUtilities.invokeAndWait { dialog.step() }
                Thread.sleep(20)
            }
        }
        // For a modal dialog, this call blocks until the step presses a button and the dialog
        // closes.
        action()
        // Waits up to 10 seconds; a watcher still alive then means no new dialog appeared, and the
        // assertion fails.
        watcher.join(10_000)
        assertFalse(watcher.isAlive, "no dialog shown")
    }
}
