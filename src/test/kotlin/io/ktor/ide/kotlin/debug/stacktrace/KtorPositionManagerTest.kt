/*
 * The tests launch Debuggee as a separate JVM through JDI, stop it at breakpoints on its two
 * println lines, and give the stopped thread to the position manager that the plugin registers as
 * its debugger.positionManagerFactory extension. Each frames call builds a project with one module
 * depending on a given library, a DebugProcessImpl holding the stopped thread as a paused context,
 * and a Kotlin PSI tree whose println falls on the handler's line, then asks the manager for stack
 * frames. The launched VM and its event state live in the companion and are shared by every test.
 * Because at only moves the debuggee forward, the test that stops at PLAIN runs last; any test
 * stopping at HANDLED after it would find the VM ended and fail.
 */
package io.ktor.ide.kotlin.debug.stacktrace

import com.intellij.debugger.PositionManagerFactory
import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.PositionManagerWithMultipleStackFrames
import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.ui.ColoredTextContainer
import com.intellij.xdebugger.frame.XStackFrame
import com.sun.jdi.Bootstrap
import com.sun.jdi.ThreadReference
import com.sun.jdi.VirtualMachine
import com.sun.jdi.event.BreakpointEvent
import com.sun.jdi.event.ClassPrepareEvent
import com.sun.jdi.event.EventSet
import com.sun.jdi.event.VMDeathEvent
import com.sun.jdi.event.VMDisconnectEvent
import host.PluginDescriptor
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.dot
import io.ktor.ide.function
import io.ktor.ide.identifier
import io.ktor.ide.ktFile
import io.ktor.ide.lambda
import io.ktor.ide.leaf
import io.ktor.ide.parameter
import io.ktor.ide.ref
import io.ktor.ide.str
import io.ktor.ide.type
import io.ktor.util.debug.plugins.PluginName
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.kotlin.idea.debugger.core.stackFrame.KotlinStackFrame
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtPackageDirective
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtSuperTypeListEntry
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.kotlin.psi.KtUserType
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.fail

/** Runs the plugin's position manager over the stops of a real debuggee (Debuggee.kt), launched through JDI. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class KtorPositionManagerTest {
    /**
     * A fresh directory for each test; the module root and the PSI copy of Debuggee.kt are placed
     * under it.
     */
    @TempDir
    lateinit var dir: File

    companion object {
        private const val PACKAGE = "io.ktor.ide.kotlin.debug.stacktrace"
        private const val SERVER = "io.ktor:ktor-server-core:3.0.0"
        private const val PLUGIN_BUILDER = "io.ktor.server.application.PluginBuilder"
        private val source = File("src/test/kotlin/${PACKAGE.replace('.', '/')}/Debuggee.kt").readLines()
        private val HANDLED = source.indexOfFirst { "println(\"handled\")" in it } + 1
        private val PLAIN = source.indexOfFirst { "println(\"plain\")" in it } + 1
        private lateinit var vm: VirtualMachine
        /**
         * The last event set taken from the queue, kept so the next call to at can resume the
         * threads it suspended.
         */
        private var events: EventSet? = null
        private var stop: BreakpointEvent? = null

        @JvmStatic
        @BeforeAll
        fun launch() {
            // Builds the launched JVM's class path from where each class was loaded: the debuggee,
            // the library holding PluginName, the Kotlin standard library (Unit) and
            // kotlinx.coroutines (CoroutineScope). Together these are what Debuggee needs for
            // runBlocking, withContext and PluginName.
            val classPath = listOf(Debuggee::class.java, PluginName::class.java, Unit::class.java, CoroutineScope::class.java)
                .joinToString(File.pathSeparator) { File(it.protectionDomain.codeSource.location.toURI()).path }
            val connector = Bootstrap.virtualMachineManager().defaultConnector()
            val arguments = connector.defaultArguments()
            arguments.getValue("main").setValue(Debuggee::class.java.name)
            // The path is quoted so that a separator or space in the class path stays part of one
            // -cp argument.
            arguments.getValue("options").setValue("-cp \"$classPath\"")
            vm = connector.launch(arguments)
            // Line locations exist only once a class is prepared, so breakpoints are set from
            // ClassPrepareEvents in at. The trailing * also matches nested classes whose names
            // start with Debuggee's, such as the classes compiled from its lambdas.
            vm.eventRequestManager().createClassPrepareRequest().apply { addClassFilter("${Debuggee::class.java.name}*"); enable() }
        }

        @JvmStatic
        @AfterAll
        fun exit() {
            // Kills the launched JVM and waits for it, so the debuggee does not outlive the test
            // class.
            vm.process().destroyForcibly().waitFor()
        }

        /** The debuggee's thread stopped at [line], resuming it there from its stop before (or from its launch). */
        fun at(line: Int): ThreadReference {
            // If the last breakpoint is already at line, at returns without resuming. This lets
            // several tests share one stop at HANDLED.
            while (stop?.location()?.lineNumber() != line) {
                events?.resume()
                // Waits up to 120_000 ms for the next event set; remove returns null on timeout,
                // and the test then fails.
                events = vm.eventQueue().remove(120_000) ?: fail("The debuggee did not stop at line $line")
                for (event in events!!) when (event) {
                    is ClassPrepareEvent -> for (breakpoint in listOf(HANDLED, PLAIN)) {
                        // A prepared class with no code on a line gives no locations. Breakpoints
                        // therefore land only in the classes whose bytecode covers HANDLED or
                        // PLAIN.
                        event.referenceType().locationsOfLine(breakpoint).forEach { vm.eventRequestManager().createBreakpointRequest(it).enable() }
                    }
                    is BreakpointEvent -> stop = event
                    is VMDeathEvent, is VMDisconnectEvent -> fail("The debuggee ended before line $line")
                }
            }
            // The thread stays suspended because its event set is resumed only by the next call to
            // at.
            return stop!!.thread()
        }
    }

    /** The stand-in tree of the debuggee's source: [declaration], given lines to pad, so that its `println` is on [line]. */
    private fun debuggeeFile(project: Project, line: Int, declaration: (Array<PsiElement>) -> KtDeclaration): KtFile {
        // Each padding element comes from declaration's padding array. The tree is first built
        // without padding to find the 0-based line of println. It is then rebuilt with the
        // difference as padding. For example, if println sits at index 3 unpadded and line is 13,
        // the rebuilt tree gets 10 padding elements.
        fun file(padding: Int) = ktFile(project, dir, "src/${PACKAGE.replace('.', '/')}/Debuggee.kt", PACKAGE, emptyList(), declaration(Array(padding) { leaf("") }))
        return file(line - file(0).text.lines().indexOfFirst { "println" in it })
    }

    /** `onCall { println("handled") }` on [receiver], or an `invoke` operator call `handle { ... }`. */
    private fun handler(receiver: String, invoke: Boolean = false) = { padding: Array<PsiElement> ->
        val handler = call(if (invoke) "handle" else "onCall", lambda = lambda(call("println", str("handled"))), receiver = type(receiver))
        if (invoke) handler.resolveTarget = function("invoke")
        function("main", body = block(*padding, handler))
    }

    /** A class whose companion object is an old feature; its `install` calls `intercept`. */
    private fun feature(override: Boolean, vararg parameters: KtParameter) = { padding: Array<PsiElement> ->
        val applicationFeature = KtClass(leaf("interface "), identifier("ApplicationFeature"))
        KtFile(null, "ApplicationFeature.kt", KtPackageDirective(leaf("package io.ktor.application")), leaf("\n"), applicationFeature)
        val intercept = call("intercept", dot(ref("ApplicationCallPipeline"), ref("Call")), lambda = lambda(call("println", str("intercepted"))))
        val install = function("install", *parameters, body = block(*padding, intercept))
        if (override) install.addBefore(LeafPsiElement(KtTokens.OVERRIDE_KEYWORD, "override "), install.firstChild)
        val supertype = KtSuperTypeListEntry(KtTypeReference(KtUserType(ref("ApplicationFeature", applicationFeature))))
        val companion = KtObjectDeclaration(leaf("companion object "), identifier("Feature"), leaf(" : "), supertype, leaf(" "), KtClassBody(leaf("{\n"), install, leaf("\n}")))
        KtClass(leaf("class "), identifier("CustomHeader"), leaf(" "), KtClassBody(leaf("{\n"), companion, leaf("\n}")))
    }

    /**
     * With configure, these two parameters form the install signature that the feature test
     * varies.
     */
    private val pipeline = parameter("pipeline", "ApplicationCallPipeline")
    private val configure = parameter("configure", "Configuration.() -> Unit")

    /** The frames that the registered position manager makes at the handler's stop, over [declaration]'s tree. */
    private fun frames(declaration: (Array<PsiElement>) -> KtDeclaration, library: String = SERVER, located: Boolean = true): List<XStackFrame>? {
        // Does nothing if the debuggee already stands at HANDLED; otherwise it runs the debuggee
        // forward to that line.
        val thread = at(HANDLED)
        // The module's single library decides whether the code counts as server code; the tests
        // pass a client core artifact to make it fall outside server modules.
        val project = Project("app").apply { addModule(Module(this, "app", dir.canonicalFile, listOf(library))) }
        val process = DebugProcessImpl(project)
        // The stopped thread is made a paused context of the debug process before the manager is
        // created.
        process.suspendManager.pausedContexts += SuspendContextImpl(process, thread)
        val frame = thread.frame(0)
        // located = false builds a proxy with no this object and no location; for it the manager
        // returns null instead of frames.
        val proxy = if (located) StackFrameProxyImpl(frame.thisObject(), frame.location()) else StackFrameProxyImpl(null, null)
        // HANDLED - 1 is the 0-based line that both the PSI padding and this SourcePosition use,
        // while HANDLED itself is JDI's 1-based line.
        val file = debuggeeFile(project, HANDLED - 1, declaration)
        // single() also checks that the plugin registers exactly one position manager factory,
        // created from its implementation class name.
        val factory = PluginDescriptor.extensions("debugger.positionManagerFactory").single()
            .let { PluginDescriptor.instantiate<PositionManagerFactory>(it["implementation"]!!)!! }
        // The cast fails the test if the manager cannot make multiple stack frames.
        val manager = factory.createPositionManager(process) as PositionManagerWithMultipleStackFrames
        return manager.createStackFrames(StackFrameDescriptorImpl(process, proxy, SourcePosition(file, HANDLED - 1)))
    }

    /**
     * Renders a frame's presentation into a container, so tests can compare its text fragments and
     * icon.
     */
    private fun label(frame: XStackFrame) = ColoredTextContainer().also { frame.customizePresentation(it) }

    @Test
    fun `a stop in a plugin handler is shown as its plugin and phase`() {
        // Greeting is read from the real coroutine context set by withContext in Debuggee. The
        // phase pluginBuilder.onCall comes from the handler call in the PSI tree.
        val label = label(assertIs<KtorXStackFrame>(frames(handler(PLUGIN_BUILDER))!!.single()))
        assertEquals("Debuggee.kt:$HANDLED ($PACKAGE) [Ktor plugin: Greeting] phase: pluginBuilder.onCall", label.fragments.joinToString(""))
        assertSame(KtorStarterIcons.KtorGutter, label.icon)
    }

    @Test
    fun `an old feature's intercept handler is shown as its class and phase, only in an overriding install of two parameters`() {
        // CustomHeader is the class enclosing the feature's companion object. The phase is the
        // receiver expression of the intercept argument.
        val label = label(frames(feature(true, pipeline, configure))!!.single())
        assertEquals("Debuggee.kt:$HANDLED ($PACKAGE) [Ktor plugin: CustomHeader] phase: ApplicationCallPipeline.Call", label.fragments.joinToString(""))
        // Without override, or with only the pipeline parameter, the install is not treated as a
        // feature's, and the plain Kotlin frame is kept.
        assertIs<KotlinStackFrame>(frames(feature(false, pipeline, configure))!!.single())
        assertIs<KotlinStackFrame>(frames(feature(true, pipeline))!!.single())
    }

    @Test
    fun `Ktor frames over the same Kotlin frame are equal whatever their names`() {
        // A client module yields the untouched Kotlin frame, which then serves as the common base
        // of two Ktor frames.
        val kotlinFrame = assertIs<KotlinStackFrame>(frames(handler(PLUGIN_BUILDER), library = "io.ktor:ktor-client-core:3.0.0")!!.single())
        val file = kotlinFrame.descriptor.sourcePosition.file as KtFile
        // Equality takes no account of the plugin name or the phase: a frame named Greeting with a
        // phase equals one named Other with none.
        assertEquals(KtorXStackFrame(file, kotlinFrame, "Greeting", "pluginBuilder.onCall"), KtorXStackFrame(file, kotlinFrame, "Other", null))
    }

    @Test
    fun `Kotlin frames are kept outside server modules and known handlers, and dropped without a location`() {
        assertIs<KotlinStackFrame>(frames(handler(PLUGIN_BUILDER), library = "io.ktor:ktor-client-core:3.0.0")!!.single())
        // Route is a receiver type whose onCall is not a known handler, so the frame stays a plain
        // Kotlin frame.
        assertIs<KotlinStackFrame>(frames(handler("io.ktor.server.routing.Route"))!!.single())
        assertNull(frames(handler(PLUGIN_BUILDER), located = false))
    }

    @Test
    fun `an invoke handler's phase is its receiver alone`() {
        // For `handle { ... }` resolving to an invoke operator, the last fragment holds only the
        // receiver's name, with no call name after a dot.
        assertEquals(" phase: pluginBuilder", label(frames(handler(PLUGIN_BUILDER, invoke = true))!!.single()).fragments.last())
    }

    /**
     * Runs last, because once the debuggee passes PLAIN, the handler line is never reached again.
     */
    @Test
    @Order(Int.MAX_VALUE)
    fun `no plugin name is read outside a plugin handler`() {
        val thread = at(PLAIN)
        val process = DebugProcessImpl(Project("app"))
        val context = EvaluationContextImpl(SuspendContextImpl(process, thread), null)
        // Frame 0 is plain() on the Debuggee object, and frame 1 is its caller in main's coroutine
        // after withContext has returned. Neither has a PluginName in scope, so both reads give
        // null.
        assertNull(PluginNameExtractor.extractPluginName(thread.frame(0).thisObject(), context))
        assertNull(PluginNameExtractor.extractPluginName(thread.frame(1).thisObject(), context))
    }
}
