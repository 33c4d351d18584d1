/*
 * Tests writing an OpenAPI documentation.yaml from a Ktor module's routes through the main menu
 * action, the static generateOpenApiAndShowNotifications entry, an intention, two inspections,
 * startup activities and project import. Each test writes a build file naming a library, opens the
 * project at the root, and builds Application.kt with a routing block holding get("/users/{id}").
 * It then checks the text written to module/resources/openapi/documentation.yaml. addRoute later
 * inserts get("/items"), so a test can tell whether a later run rewrote the file. The questions
 * shown when the file already exists are answered by a watcher thread that clicks only once the
 * test thread is blocked in the question's modal loop.
 */
package io.ktor.ide.actions.swagger

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.descendants
import host.PluginDescriptor
import host.importProject
import host.inspect
import host.modules
import host.openProject
import host.performAction
import host.runStartupActivities
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.dot
import io.ktor.ide.function
import io.ktor.ide.index
import io.ktor.ide.ktFile
import io.ktor.ide.lambda
import io.ktor.ide.ref
import io.ktor.ide.str
import io.ktor.ide.type
import io.ktor.ide.typeRef
import io.ktor.ide.settings.KtorSettings
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtFile
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class OpenApiGenerationTest {
    @TempDir
    lateinit var dir: File

    private val route = type("io.ktor.server.routing.Route")
    private val application = type("io.ktor.server.application.Application")
    /**
     * The action id handed to performAction; the generation tests run it against a source file of
     * the module.
     */
    private val action = "KtorGenerateOpenApiAction.MainMenu"

    /** The module [name] naming [library] in its build file, in the project of [root]. */
    private fun project(root: File = dir, name: String = "app", library: String = "io.ktor:ktor-server-core:2.3.0"): Project {
        // The build file holds a single implementation line for library, and the project is opened
        // at root rather than at the module folder.
        File(root, name).apply { mkdirs() }.resolve("build.gradle.kts").writeText("implementation(\"$library\")")
        return openProject(root)
    }

    /**
     * Builds get(path) { body } with a Route receiver on both the call and its lambda.
     */
    private fun get(path: String, vararg body: PsiElement) = call("get", str(path), lambda = lambda(*body, receiver = route), receiver = route)

    /**
     * `fun Application.module() { routing { get("/users/{id}") { call.parameters["id"]; call.respond(HttpStatusCode.NotFound) } } }`,
     * with [more] beside it, in [module]'s sources.
     */
    private fun app(project: Project, root: File = dir, module: String = "app", vararg more: PsiElement): KtFile {
        // call.parameters is given the Parameters type; the expected YAML lists id as a required
        // path parameter of type string.
        val parameters = dot(ref("call"), ref("parameters")).apply { expressionType = type("io.ktor.http.Parameters") }
        // HttpStatusCode.NotFound carries its type, and the expected YAML shows it as response
        // '404' with description Not Found.
        val notFound = dot(ref("HttpStatusCode"), ref("NotFound")).apply { expressionType = type("io.ktor.http.HttpStatusCode") }
        val users = get("/users/{id}", index(parameters, str("id")), dot(ref("call"), call("respond", notFound)))
        // The additional elements follow the users route inside the same routing lambda.
        val routing = call("routing", lambda = lambda(users, *more, receiver = type("io.ktor.server.routing.Routing", route)), receiver = application)
        val function = function("module", receiver = typeRef("Application", application), body = block(routing))
        // The file lands at module/src/main/kotlin/Application.kt under root and imports
        // io.ktor.server.application.*.
        return ktFile(project, root, "$module/src/main/kotlin/Application.kt", "com.example", listOf("io.ktor.server.application.*"), function)
    }

    /** Adds `get("/items") {}` to the file's routing. */
    private fun addRoute(file: KtFile) {
        // Takes the first call whose text starts with "routing"; the !! calls throw if that call
        // has no lambda or body.
        val routing = file.descendants().filterIsInstance<KtCallExpression>().first { it.text.startsWith("routing") }
        routing.lambdaArguments.single().lambdaExpression!!.bodyExpression!!.let { it.addBefore(get("/items"), it.lastChild) }
    }

    /**
     * The location the generator writes to, relative to the module folder:
     * resources/openapi/documentation.yaml.
     */
    private fun documentation(module: String = "app") = File(dir, "$module/resources/openapi/documentation.yaml")

    /**
     * Both the virtual file lookup and the PSI lookup must succeed, or the !! throws.
     */
    private fun psi(project: Project, file: File) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file))!!

    /**
     * Runs [action], pressing [button] in the question it shows, once the asking thread waits in the question's modal
     * loop: the question resets its answer when its shown event is handled, so a press before that is lost.
     */
    private fun answering(button: String, action: () -> Unit) {
        fun Container.buttons(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.buttons() ?: emptyList()) }
        val before = Window.getWindows().toSet()
        // The test thread is captured so the watcher can wait for its WAITING state before
        // clicking.
        val asking = Thread.currentThread()
        val watcher = thread(isDaemon = true) {
            while (true) {
                val dialog = Window.getWindows().firstOrNull { it is JDialog && it.isShowing && it !in before } as JDialog?
                if (dialog == null || asking.state != Thread.State.WAITING) Thread.sleep(20) else return@thread SwingUtilities.invokeAndWait {
                    dialog.contentPane.buttons().filterIsInstance<AbstractButton>().first { it.text == button }.doClick()
                }
            }
        }
        action()
        // Waits up to 2 seconds without asserting; whether a question was answered is judged by
        // the file checks after the call.
        watcher.join(2000)
    }

    @Test
    fun `Generate OpenAPI writes the module's routes into a new resources root and opens the file`() {
        val project = project()
        val source = app(project)

        // performAction returns true when the action ran for the module that owns the source file.
        assertTrue(performAction(project, action, File(source.virtualFile.path)))

        val text = documentation().readText()
        assertTrue(
            """
            |  /users/{id}:
            |    get:
            |      parameters:
            |      - name: id
            |        in: path
            |        required: true
            |        schema:
            |          type: string
            |      responses:
            |        '404':
            |          description: Not Found
            """.trimMargin() in text, text
        )
        // The resources folder becomes the module's only resource root.
        assertEquals(listOf(File(dir, "app/resources")), project.modules().single().sourceFolders[JavaResourceRootType.RESOURCE])
        // The generated YAML is the only file left open in an editor.
        assertEquals(documentation().path, FileEditorManager.getInstance(project).openFiles.single().path)

        // A module naming only the client library is refused, and performAction reports false.
        val client = project(name = "client", library = "io.ktor:ktor-client-core:2.3.0")
        File(dir, "client/Client.kt").writeText("")
        assertFalse(performAction(client, action, File(dir, "client/Client.kt")))
    }

    @Test
    fun `a module of two content roots gets an error and no file, an existing file stays when the user answers No`() {
        val project = project()
        val module = project.modules().single()
        // A second content root makes the module ambiguous: an error notification follows and no
        // resources folder is made.
        module.contentRoots += File(dir, "other").apply { mkdirs() }
        KtorGenerateOpenApiAction.generateOpenApiAndShowNotifications(module)
        val error = Notifications.Bus.shown.last()
        assertEquals(NotificationType.ERROR, error.type)
        assertTrue("Module 'app' must have exactly one content root" in error.content, error.content)
        assertFalse(File(dir, "app/resources").exists())

        // Back to one root: the first run writes the file, which is then overwritten with "kept"
        // to detect a rewrite.
        module.contentRoots.removeLast()
        KtorGenerateOpenApiAction.generateOpenApiAndShowNotifications(module)
        documentation().writeText("kept")
        // Answering No to the overwrite question keeps the existing text.
        answering("No") { KtorGenerateOpenApiAction.generateOpenApiAndShowNotifications(module) }
        assertEquals("kept", documentation().readText())
    }

    @Test
    fun `the intention is offered in embeddedServer or an Application module once the file exists, and writes it again`() {
        val project = project()
        val embeddedServer = function("embeddedServer")
        // embeddedServer is declared in io.ktor.server.engine so the call below resolves to it.
        ktFile(project, dir, "lib/Server.kt", "io.ktor.server.engine", listOf(), embeddedServer)
        val server = call("embeddedServer", ref("Netty"), target = embeddedServer)
        val main = function("main", body = block(server))
        val file = app(project)
        file.add(main)
        val intention = PluginDescriptor.extensions("intentionAction").map { PluginDescriptor.instantiate<IntentionAction>(it["className"]!!)!! }
            .single { it is KtorGenerateOpenApiIntention }
        // Places the caret one character past the element's text offset, inside its name.
        fun availableAt(element: PsiElement) = intention.isAvailable(project, Editor.forFile(file).apply { caretModel.moveToOffset(element.textOffset + 1) }, file)

        // Before any file exists, the intention is not offered at embeddedServer.
        assertFalse(availableAt(server))
        // Once the file has been generated, the intention is offered at embeddedServer and at the
        // Application module function, though not at main.
        performAction(project, action, File(file.virtualFile.path))
        assertTrue(availableAt(server))
        assertTrue(availableAt(file.declarations.first()))
        assertFalse(availableAt(main))

        addRoute(file)
        // The intention regenerates an existing file only after Yes, so the added /items route
        // appears.
        answering("Yes") { intention.invoke(project, Editor.forFile(file), file) }
        assertTrue("/items:" in documentation().readText())
    }

    @Test
    fun `the generate inspection flags embeddedServer, swaggerUI and modules while there is no file, its fix writes it`() {
        val project = project()
        val embeddedServer = function("embeddedServer")
        ktFile(project, dir, "lib/Server.kt", "io.ktor.server.engine", listOf(), embeddedServer)
        val swaggerUI = function("swaggerUI")
        ktFile(project, dir, "lib/Swagger.kt", "io.ktor.server.plugins.swagger", listOf(), swaggerUI)
        val file = app(project, more = arrayOf(call("swaggerUI", str("openapi"), receiver = route, target = swaggerUI)))
        file.add(function("main", body = block(call("embeddedServer", ref("Netty"), target = embeddedServer))))

        val problems = inspect(file, "KtorOpenApi")
        // Problems come in this order, with their text cut at the first "(": the module function,
        // swaggerUI, then embeddedServer.
        assertEquals(listOf("fun Application.module", "swaggerUI", "embeddedServer"), problems.map { it.psiElement.text.substringBefore("(") })
        // Applying the first problem's single fix writes the file, after which the inspection
        // reports nothing.
        problems.first().fixes.single().applyFix(project, problems.first())
        assertTrue(documentation().isFile)
        assertEquals(emptyList(), inspect(file, "KtorOpenApi"))
    }

    @Test
    fun `the out-of-date inspection flags the file once a route is added, its fix writes the new text`() {
        val project = project()
        val file = app(project)
        performAction(project, action, File(file.virtualFile.path))
        // The update inspection runs on the YAML file itself and reports nothing right after
        // generation.
        assertEquals(emptyList(), inspect(psi(project, documentation()), "KtorOpenAPIUpdate"))

        addRoute(file)
        // After a route is added, exactly one problem is reported, and its fix rewrites the file
        // with /items.
        val problem = inspect(psi(project, documentation()), "KtorOpenAPIUpdate").single()
        problem.fixes.single().applyFix(project, problem)
        assertTrue("/items:" in documentation().readText())
        assertEquals(emptyList(), inspect(psi(project, documentation()), "KtorOpenAPIUpdate"))
    }

    @Test
    fun `a new project's main module gets the file when it opens, and with updateOpenAPI on an import writes it again`() {
        // Each setting of updateOpenAPI gets its own root folder, so the two projects share no
        // files.
        for (update in listOf(true, false)) {
            val root = File(dir, "$update")
            val project = project(root, "app.main")
            val file = app(project, root, "app.main")
            KtorSettings.getInstance(project).updateOpenAPI = update
            // Generation is scheduled for "app" while the module folder is app.main; the file is
            // expected under app.main after the startup activities run.
            scheduleOpenApiGeneration(project, "app")
            runStartupActivities(project)
            val yaml = File(root, "app.main/resources/openapi/documentation.yaml")
            assertTrue("/users/{id}:" in yaml.readText())

            addRoute(file)
            importProject(project)
            // Import rewrites the file with the new route only when updateOpenAPI is true.
            assertEquals(update, "/items:" in yaml.readText())
        }
    }
}
