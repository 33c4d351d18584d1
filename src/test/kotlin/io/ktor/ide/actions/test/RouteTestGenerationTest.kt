/*
 * Tests generating Ktor route tests from a click on a route's URL path inlay and from three
 * intentions (route, module and route extension), including the dialogs, dependency changes,
 * templates and usage events they produce. Each test writes the app module's Gradle or Maven build
 * file, opens the project, builds routing sources as PSI and usually an empty test class in
 * src/test/kotlin, whose text is checked afterwards. Inlay clicks go through the single
 * UrlPathInlayAction with a context from KtorUrlPathSpecification. Events come from the generator
 * usage group, cleared before each test. Dialogs are answered in order by a watcher thread, each
 * once the test thread blocks in that dialog's modal loop.
 */
package io.ktor.ide.actions.test

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.microservices.url.inlay.PsiElementUrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import host.PluginDescriptor
import host.modules
import host.openProject
import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.KtorUrlPathSpecification
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.classDeclaration
import io.ktor.ide.function
import io.ktor.ide.ktFile
import io.ktor.ide.lambda
import io.ktor.ide.ref
import io.ktor.ide.str
import io.ktor.ide.type
import io.ktor.ide.typeRef
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.uast.toUElement
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.awt.event.MouseEvent
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RouteTestGenerationTest {
    @TempDir
    lateinit var dir: File

    private val route = type("io.ktor.server.routing.Route")
    private val routingType = type("io.ktor.server.routing.Routing", route)
    private val application = type("io.ktor.server.application.Application")
    /**
     * The placeholder body each generated test holds, which the editor is expected to leave
     * selected.
     */
    private val todo = "TODO(\"Please write your test here\")"

    /**
     * Clears the recorded events before each test so events() counts only the current test's
     * events.
     */
    @BeforeEach
    fun clearEvents() = KtorFusCollectors.KTOR_FUS_GENERATOR_GROUP.logged.clear()

    /** The module "app": its build file names the libraries; with [testRoot], src/test/kotlin. */
    private fun project(vararg libraries: String = arrayOf("io.ktor:ktor-server-core:2.3.0"), build: String = "build.gradle.kts", testRoot: Boolean = true): Project {
        val app = File(dir, "app").apply { mkdirs() }
        // For pom.xml, each group:artifact:version string becomes a dependency element, so
        // "io.ktor:ktor-server-core:2.3.0" gives groupId io.ktor, artifactId ktor-server-core and
        // version 2.3.0; a string with fewer than three parts throws. Any other build name gets
        // implementation lines.
        File(app, build).writeText(
            if (build == "pom.xml") libraries.joinToString("\n", "<project><dependencies>\n", "\n</dependencies></project>") {
                val (group, artifact, version) = it.split(":")
                "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version></dependency>"
            } else libraries.joinToString("\n") { "implementation(\"$it\")" }
        )
        // Without testRoot the module has no src/test/kotlin, which makes the generator ask where
        // the test class goes.
        if (testRoot) File(app, "src/test/kotlin").mkdirs()
        // Opens the whole temporary directory as the project, with app as its module.
        return openProject(dir)
    }

    /**
     * body fills the Route lambda with nested routes, and target lets the call resolve to a
     * declaration.
     */
    private fun r(name: String, vararg arguments: KtExpression, body: List<PsiElement> = emptyList(), target: PsiElement? = null) =
        call(name, *arguments, lambda = lambda(*body.toTypedArray(), receiver = route), receiver = route, target = target)

    private fun routing(vararg routes: PsiElement) = call("routing", lambda = lambda(*routes, receiver = routingType), receiver = application)

    private fun module(name: String, vararg statements: PsiElement) =
        function(name, receiver = typeRef("Application", application), body = block(*statements))

    private fun source(project: Project, name: String, vararg declarations: KtDeclaration) =
        ktFile(project, dir, "app/src/main/kotlin/com/example/$name.kt", "com.example", listOf(), *declarations)

    /**
     * Writes Routing.kt holding fun Application.configureRouting() with routing { routes }.
     */
    private fun routingFile(project: Project, vararg routes: PsiElement) = source(project, "Routing", module("configureRouting", routing(*routes)))

    /**
     * Writes a class with the given members to app/src/test/kotlin/com/example, in a file named
     * after the class.
     */
    private fun testClass(project: Project, name: String = "RoutingTest", vararg members: KtDeclaration) =
        ktFile(project, dir, "app/src/test/kotlin/com/example/$name.kt", "com.example", listOf(), classDeclaration(name, *members))

    private fun action() = UrlPathInlayAction.EP_NAME.extensionList.single()

    /**
     * The context comes from the call's UAST element; with includeSubPath it also covers the
     * routes nested beneath it.
     */
    private fun context(call: KtCallExpression, includeSubPath: Boolean = false) =
        KtorUrlPathSpecification.calculateUrlPathContext(call.toUElement()!!, includeSubPath)

    /**
     * Places the caret one character into the element, inside it rather than before it.
     */
    private fun editor(file: PsiFile, at: PsiElement) = Editor.forFile(file).apply { caretModel.currentCaret.moveToOffset(at.textRange.startOffset + 1) }

    /** Clicks the URL inlay of [call] (with [includeSubPath], of each route beneath it), answering the dialogs by [steps]. */
    private fun clickInlay(call: KtCallExpression, vararg steps: JDialog.() -> Unit, includeSubPath: Boolean = false) {
        val file = call.containingFile
        answering(*steps) {
            // A synthetic single click at 0,0 on a throwaway panel, standing for a mouse click on
            // the inlay.
            action().actionPerformed(file, editor(file, call), context(call, includeSubPath), MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false))
        }
    }

    /**
     * Matches by suffix without a leading dot; the three names used here do not end with one
     * another, so single finds exactly one.
     */
    private fun intention(className: String) =
        PluginDescriptor.extensions("intentionAction").single { it["className"]!!.endsWith(className) }
            .let { PluginDescriptor.instantiate<IntentionAction>(it["className"]!!)!! }

    /**
     * Renders the only module's declared dependencies as "group:artifact:version scope", for
     * example "io.ktor:ktor-server-test-host-jvm:2.3.0 testImplementation".
     */
    private fun dependencies(project: Project) = DependencyModifierService.getInstance(project).declaredDependencies(project.modules().single())
        .map { "${it.coordinates.groupId}:${it.coordinates.artifactId}:${it.coordinates.version} ${it.unifiedDependency.scope}" }

    /**
     * Keeps only test.generated events as lists of their values, such as [ACTION, ROUTE].
     */
    private fun events() = KtorFusCollectors.KTOR_FUS_GENERATOR_GROUP.logged.filter { it.eventId == "test.generated" }.map { it.data.values.toList() }

    /**
     * Reads the test class from disk, for tests that do not hold its PSI.
     */
    private fun testFile() = File(dir, "app/src/test/kotlin/com/example/RoutingTest.kt").readText()

    @Test
    fun `the inlay action writes a route's test into its test class and adds the test host`() {
        val project = project()
        val get = r("get", str("/users/{id}"))
        val webSocket = r("webSocket", str("/ws"))
        val file = routingFile(project, get, webSocket)
        val testFile = testClass(project)
        // The inlay action is offered for plain HTTP routes and for webSocket routes alike.
        assertTrue(action().isAvailable(file, PsiElementUrlPathInlayHint(get, context(get))))
        assertTrue(action().isAvailable(file, PsiElementUrlPathInlayHint(webSocket, context(webSocket))))

        clickInlay(get, { press("OK") })

        val text = testFile.text
        // The name joins the method and the path words without braces: get with /users/{id} gives
        // testGetUsersId.
        assertTrue("fun testGetUsersId() = testApplication {" in text && "client.get(\"/users/{id}\").apply {" in text, text)
        assertEquals(todo, Editor.forFile(testFile).caretModel.currentCaret.selectedText)
        // The test host gets the -jvm artifact at the project's Ktor version in
        // testImplementation, appended last.
        assertEquals("io.ktor:ktor-server-test-host-jvm:2.3.0 testImplementation", dependencies(project).last())
        // One event is logged, with the inlay action as the source and a single route as the kind.
        assertEquals(listOf(listOf<Any?>("ACTION", "ROUTE")), events())
    }

    @Test
    fun `several requests - the routes picked in the dialog get tests, none picked shows the hint`() {
        val project = project()
        // route("/users") holds get("{id}") and post() with no path, so the nested post's path is
        // the parent's /users.
        val users = r("route", str("/users"), body = listOf(r("get", str("{id}")), r("post")))
        routingFile(project, users)
        val testFile = testClass(project)

        // Every route's checkbox starts ticked; keeping them all yields a test for each nested
        // route.
        clickInlay(users, { checkBoxes().forEach { assertTrue(it.isSelected) }; press("OK") }, includeSubPath = true)
        assertTrue("fun testGetUsersId()" in testFile.text && "fun testPostUsers()" in testFile.text && "client.post(\"/users\")" in testFile.text)

        val before = testFile.text
        // With every box cleared, OK changes nothing, shows the no-routes hint and logs no event,
        // so the count stays at 1.
        clickInlay(users, { checkBoxes().forEach { it.isSelected = false }; press("OK") }, includeSubPath = true)
        assertEquals(before, testFile.text)
        assertEquals("No routes were selected to test", HintManager.hints.last())
        assertEquals(1, events().size)
    }

    @Test
    fun `the route intention is offered in a route call with the Ktor library, the module intention's tests call the module`() {
        val project = project()
        val get = r("get", str("/users/{id}"))
        val routingCall = routing(get)
        val file = source(project, "Application", module("module", routingCall))
        val testFile = testClass(project, "ApplicationTest")
        val routeIntention = intention("KtorRouteTestIntentionImpl")
        // The route intention is offered with the caret inside get's path argument, not on
        // routing, and never without an editor.
        assertTrue(routeIntention.isAvailable(project, editor(file, get.valueArguments.first()), file))
        assertFalse(routeIntention.isAvailable(project, editor(file, routingCall), file))
        assertFalse(routeIntention.isAvailable(project, null, file))

        val moduleIntention = intention("KtorModuleTestIntentionImpl")
        val editor = editor(file, routingCall)
        assertTrue(moduleIntention.isAvailable(project, editor, file))
        // The second-to-last text field in the dialog takes the test class name, here the existing
        // ApplicationTest.
        answering({ fields().let { it[it.size - 2].text = "ApplicationTest" }; press("OK") }) { moduleIntention.invoke(project, editor, file) }
        // The module intention's test wraps the request in application { module() }, calling the
        // module it was invoked from.
        assertTrue("fun testGetUsersId() = testApplication {\n    application {\n        module()\n    }" in testFile.text, testFile.text)
        assertEquals(listOf(listOf<Any?>("INTENTION", "MODULE")), events())

        // A project whose build file names no library does not get the route intention.
        val other = File(dir, "other").apply { mkdirs() }
        File(other, "build.gradle.kts").writeText("")
        val plain = openProject(other)
        val plainGet = r("get", str("/a"))
        val plainFile = ktFile(plain, other, "src/main/kotlin/Routing.kt", "", listOf(), module("module", routing(plainGet)))
        assertFalse(routeIntention.isAvailable(plain, editor(plainFile, plainGet.valueArguments.first()), plainFile))
    }

    @Test
    fun `the extension intention configures the server with the module calling it, or one extracted from embeddedServer`() {
        val project = project()
        val userRoutes = function("userRoutes", receiver = typeRef("Route", route), body = block(r("get", str("/me"))))
        val routesFile = source(project, "Routes", userRoutes)
        source(project, "Application", module("module", routing(call("userRoutes", receiver = route, target = userRoutes))))
        val testFile = testClass(project, "ApplicationTest")
        val intention = intention("KtorRouteExtensionTestIntentionImpl")
        // The caret sits inside the body of the Route extension userRoutes.
        val editor = editor(routesFile, userRoutes.bodyExpression!!)
        val named: JDialog.() -> Unit = { fields().let { it[it.size - 2].text = "ApplicationTest" }; press("OK") }
        // Application.module calls userRoutes, so the test configures the server by calling
        // module().
        answering(named) { intention.invoke(project, editor, routesFile) }
        assertTrue("fun testGetMe() = testApplication {\n    application {\n        module()\n    }" in testFile.text, testFile.text)

        val engine = function("embeddedServer")
        ktFile(project, dir, "lib/Engine.kt", "io.ktor.server.engine", listOf(), engine)
        val main = function("main", body = block(call("embeddedServer", ref("Netty"), target = engine,
            lambda = lambda(routing(call("userRoutes", receiver = route, target = userRoutes)), receiver = application))))
        // Deleting Application.kt leaves only main's embeddedServer lambda calling userRoutes, so
        // no module can be named and extraction is asked for.
        File(dir, "app/src/main/kotlin/com/example/Application.kt").delete()
        val mainFile = source(project, "Main", main)
        val before = mainFile.text
        // Cancel in both dialogs leaves Main.kt untouched.
        answering({ press("Cancel") }, { press("Cancel") }) { intention.invoke(project, editor, routesFile) }
        assertEquals(before, mainFile.text)

        // Extract then the naming dialog: the routing block moves into fun
        // Application.myApplicationModule(), embeddedServer calls it, and the test calls it as
        // well.
        answering({ press("Extract") }, named) { intention.invoke(project, editor, routesFile) }
        assertTrue("embeddedServer(Netty) {\nmyApplicationModule()\n}" in mainFile.text, mainFile.text)
        assertTrue("fun Application.myApplicationModule() {\nrouting {\nuserRoutes()\n}\n}" in mainFile.text, mainFile.text)
        assertTrue("        myApplicationModule()\n" in testFile.text, testFile.text)
    }

    @Test
    fun `templates by protocol and Ktor version, an unknown version is Ktor 1 and adds no dependency`() {
        val ktor2 = project()
        val webSocket = r("webSocket", str("/ws"))
        routingFile(ktor2, webSocket)
        testClass(ktor2)
        clickInlay(webSocket, { press("OK") })
        // With Ktor 2, a webSocket route gets testWebsocketWs using client.webSocket and the
        // placeholder body.
        assertTrue("fun testWebsocketWs() = testApplication {" in testFile() && "client.webSocket(\"/ws\") {\n        $todo" in testFile(), testFile())

        // Version 1.6.8 adds the test host without -jvm. The unresolved "$ktor_version" is treated
        // as Ktor 1 yet adds nothing, after which the inlay action is no longer offered.
        for ((version, dependency) in listOf("1.6.8" to "io.ktor:ktor-server-test-host:1.6.8 testImplementation", "\$ktor_version" to null)) {
            // Clears the directory between iterations so each project starts from nothing.
            dir.listFiles()!!.forEach { it.deleteRecursively() }
            val ktor1 = project("io.ktor:ktor-server-core:$version")
            val get = r("get", str("/users/{id}"))
            val ws = r("webSocket", str("/ws"))
            routingFile(ktor1, get, ws)
            testClass(ktor1)
            clickInlay(get, { press("OK") })
            clickInlay(ws, { press("OK") })
            // Ktor 1 templates use withTestApplication with handleRequest, and
            // handleWebSocketConversation for webSocket.
            assertTrue("withTestApplication({  }) {\n        handleRequest(HttpMethod.Get, \"/users/{id}\").apply {" in testFile(), testFile())
            assertTrue("handleWebSocketConversation(\"/ws\") { incoming, outgoing ->" in testFile(), testFile())
            assertEquals(listOfNotNull(dependency), dependencies(ktor1).filter { "test-host" in it })
            assertEquals(dependency != null, action().isAvailable(get.containingFile, PsiElementUrlPathInlayHint(get, context(get))))
        }
    }

    @Test
    fun `test names - a clash gets a counter, other than identifiers in backticks, empty, slashes and quotes refused`() {
        val project = project()
        val get = r("get", str("/users/{id}"))
        routingFile(project, get)
        // An existing testGetUsersId makes the default name clash, so the first test becomes
        // testGetUsersId0.
        val testFile = testClass(project, "RoutingTest", function("testGetUsersId"))
        clickInlay(get, { press("OK") })
        // A name that is not an identifier, such as "get one user", is written in backticks.
        clickInlay(get, { fields().single().text = "get one user"; press("OK") })
        assertTrue("fun testGetUsersId0()" in testFile.text && "fun `get one user`()" in testFile.text, testFile.text)

        val refused = mutableListOf<Boolean>()
        val before = testFile.text
        clickInlay(get, {
            for (name in listOf("", "a/b", "it's", "say \"hi\"")) {
                fields().single().text = name
                press("OK")
                // Each refused name leaves the dialog showing after OK, so isShowing records true
                // four times before Cancel.
                refused += isShowing
            }
            press("Cancel")
        })
        assertEquals(listOf(true, true, true, true), refused)
        assertEquals(before, testFile.text)
        // Only the two accepted tests logged events; the refused attempt logged none.
        assertEquals(2, events().size)
    }

    @Test
    fun `build systems - Maven adds to test, a declared test host or a multiplatform module adds nothing`() {
        val maven = project("io.ktor:ktor-server-core-jvm:2.3.0", build = "pom.xml")
        val get = r("get", str("/a"))
        routingFile(maven, get)
        testClass(maven)
        clickInlay(get, { press("OK") })
        // In Maven the test host goes into the test scope.
        assertEquals("io.ktor:ktor-server-test-host-jvm:2.3.0 test", dependencies(maven).last())

        for (multiplatform in listOf(false, true)) {
            dir.listFiles()!!.forEach { it.deleteRecursively() }
            // One run declares the test host already; the other appends the multiplatform plugin.
            // Either way the test is written but the declared dependencies stay the same.
            val gradle = if (multiplatform) project() else project("io.ktor:ktor-server-core:2.3.0", "io.ktor:ktor-server-test-host-jvm:2.3.0")
            if (multiplatform) File(dir, "app/build.gradle.kts").appendText("\nplugins { kotlin(\"multiplatform\") }")
            val call = r("get", str("/a"))
            routingFile(gradle, call)
            testClass(gradle)
            val declared = dependencies(gradle)
            clickInlay(call, { press("OK") })
            assertTrue("fun testGetA()" in testFile())
            assertEquals(declared, dependencies(gradle))
        }
    }

    @Test
    fun `without test roots Cancel stops and OK is remembered, the test class is then made in the source root`() {
        val project = project(testRoot = false)
        val get = r("get", str("/a"))
        routingFile(project, get)
        // With no test root, Cancel in the first dialog stops, and no class is created in the
        // source root.
        clickInlay(get, { press("Cancel") })
        val created = File(dir, "app/src/main/kotlin/com/example/RoutingTest.kt")
        assertFalse(created.exists())

        // OK to both dialogs creates an empty RoutingTest in the main source root with a
        // kotlin.test import, and no event is logged.
        clickInlay(get, { press("OK") }, { press("OK") })
        assertEquals("package com.example\n\nimport kotlin.test.*\n\nclass RoutingTest {\n\n}\n", created.readText())
        created.delete()
        // Once the first OK is remembered, a single dialog is enough after the file is deleted.
        clickInlay(get, { press("OK") })
        assertTrue(created.exists())
        assertEquals(emptyList(), events())
    }

    private fun Container.descendants(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.descendants() ?: emptyList()) }

    private fun JDialog.fields() = contentPane.descendants().filterIsInstance<JTextField>()

    private fun JDialog.checkBoxes() = contentPane.descendants().filterIsInstance<JCheckBox>()

    private fun JDialog.press(text: String) = contentPane.descendants().filterIsInstance<AbstractButton>().first { it.text == text }.doClick()

    /**
     * Runs [action], answering the dialogs it shows in turn, each by its step once the asking thread waits in the
     * dialog's modal loop (a message dialog resets its answer when shown); each step ends pressing a button.
     */
    private fun answering(vararg steps: JDialog.() -> Unit, action: () -> Unit) {
        // Steps are taken off the queue in order, one per newly shown dialog.
        val left = ConcurrentLinkedQueue(steps.toList())
        // Every answered dialog joins the ignore set, so a dialog that is still closing is not
        // answered a second time.
        val answered = Window.getWindows().toMutableSet()
        val asking = Thread.currentThread()
        val watcher = thread(isDaemon = true) {
            // The loop ends once every step has been used.
            while (left.isNotEmpty()) {
                val dialog = Window.getWindows().firstOrNull { it is JDialog && it.isShowing && it !in answered } as JDialog?
                if (dialog == null || asking.state != Thread.State.WAITING) {
                    Thread.sleep(20)
                    continue
                }
                answered += dialog
                val step = left.poll()
                SwingUtilities.invokeAndWait { dialog.step() }
            }
        }
        action()
        watcher.join(10_000)
        // Fails with the number of steps whose dialog never appeared within 10 seconds.
        assertTrue(left.isEmpty(), "${left.size} dialog(s) not shown")
    }
}
