/*
 * Tests the plugin's completion around install in a Ktor module. It covers the items offered after
 * a prefix and inside install(...), which of the Kotlin plugin's own items are kept, replaced or
 * dropped, and what accepting an item writes to the source and the build file. It also covers the
 * client entry and the auto-import filter. The registry points at a local generator for the whole
 * class, set in BeforeAll and forgotten in AfterAll. Each test writes a module's build file before
 * opening the project, so the module's libraries come from that file. complete receives
 * languageItems, the items Kotlin's own completion would contribute, so the tests can see what the
 * plugin does with them.
 */
package io.ktor.ide.plugins.add

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.Disposable
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.light.LightPsiClass
import io.ktor.ide.updates.LocalGenerator
import host.accept
import host.complete
import host.modules
import host.openProject
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.function
import io.ktor.ide.initializr.json.BuildSystemDependency
import io.ktor.ide.initializr.json.FeatureInstallRecipe
import io.ktor.ide.initializr.json.KtorPluginDescriptor
import io.ktor.ide.initializr.json.KtorVendor
import io.ktor.ide.kotlin.completions.clientDependencies
import io.ktor.ide.ktFile
import io.ktor.ide.leaf
import io.ktor.ide.ref
import io.ktor.ide.settings.KtorSettings
import io.ktor.ide.type
import io.ktor.ide.typeRef
import org.jetbrains.kotlin.idea.highlighter.AbstractKotlinHighlightVisitor
import org.jetbrains.kotlin.idea.util.KotlinAutoImportsFilter
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtFile
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

private const val APPLICATION = "io.ktor.server.application.Application"
/**
 * The tail texts of Kotlin's two install overloads, server then client, as their items show them.
 */
private const val SERVER_OVERLOAD =
    "(plugin: Plugin<Application, B, F>, configure: B.() -> Unit = ...) for P in io.ktor.server.application"
private const val CLIENT_OVERLOAD = "(plugin: HttpClientPlugin<TBuilder, TPlugin>, configure: TBuilder.() -> Unit = ...)"

class KtorPluginsCompletionTest {
    @TempDir
    lateinit var dir: File

    companion object {
        @JvmStatic
        @BeforeAll
        fun pointRegistryAtServer() {
            LocalGenerator.pointAt()
        }

        @JvmStatic
        @AfterAll
        fun forgetServer() {
            LocalGenerator.forget()
        }
    }

    /** A project whose module [name] declares [libraries], with `fun Application.module() { statement }` in it, on one line if [oneLine]. */
    private fun file(statement: PsiElement, vararg libraries: String, name: String = "app", imports: List<String> = listOf(), oneLine: Boolean = false): KtFile {
        val moduleDir = File(dir, name).apply { mkdirs() }
        // Each library becomes one implementation line; with no libraries, the dependencies block
        // is empty.
        File(moduleDir, "build.gradle.kts").writeText(
            "repositories {\n    mavenCentral()\n}\n\ndependencies {\n" + libraries.joinToString("") { "    implementation(\"$it\")\n" } + "}\n"
        )
        // Reopening the same directory makes modules written by earlier calls in a test part of
        // this project too, which is why those calls use distinct names.
        val project = openProject(dir)
        // With oneLine, the statement sits between braces with no line breaks. The acceptance test
        // uses this to check that the closing brace after the caret survives.
        val module = function("module", receiver = typeRef("Application"), body = if (oneLine) KtBlockExpression(leaf("{"), statement, leaf("}")) else block(statement))
        return ktFile(project, moduleDir, "src/main/kotlin/Application.kt", "com.example", imports, module)
    }

    /** An item of the Kotlin plugin's own completion, shown as [itemText] and [tailText]. */
    private fun item(itemText: String, tailText: String? = null) = object : LookupElement() {
        // The lookup string equals the shown text, so both install overloads have the lookup
        // string install and differ only in tailText.
        override fun getLookupString() = itemText
        override fun renderElement(presentation: LookupElementPresentation) {
            presentation.itemText = itemText
            presentation.tailText = tailText
        }
    }

    /**
     * The caret goes right after the first occurrence of at; the result is the lookup strings in
     * the order completion returns them.
     */
    private fun lookups(file: KtFile, at: String, vararg languageItems: LookupElement) =
        complete(file, file.text.indexOf(at) + at.length, languageItems = languageItems.toList()).elements.map { it.lookupString }

    /**
     * Two install overloads plus an unrelated insert item, which must always survive.
     */
    private val overloads = arrayOf(item("install", SERVER_OVERLOAD), item("install", CLIENT_OVERLOAD), item("insert"))

    @Test
    fun `a prefix of install offers the installable server and client plugins in place of the install overloads`() {
        val file = file(ref("ins$INTELLIJ_IDEA_RULEZZZ"), "io.ktor:ktor-server-core:2.3.12", "io.ktor:ktor-server-cors:2.3.12")
        // cors is absent here because the module already declares ktor-server-cors; in the
        // install( test, the module lacks it and cors is offered.
        val server = listOf("default-headers", "call-logging", "compression", "status-pages", "auth", "auth-jwt", "openapi-gen").map { "install $it" }
        val client = listOf("install client-logging", "install client-auth")
        // Both install overloads are replaced by the plugin entries, and insert is kept. Sorting
        // makes the order irrelevant.
        assertEquals((server + client + "insert").sorted(), lookups(file, "ins", *overloads).sorted())
    }

    @Test
    fun `nothing installable keeps the overloads, and an empty or other prefix is no install statement`() {
        val old = file(ref("ins$INTELLIJ_IDEA_RULEZZZ"), "io.ktor:ktor-server-core:1.6.8")
        // Ktor 1.6.8 offers nothing to install, so the overloads stay in their original order.
        assertEquals(listOf("install", "install", "insert"), lookups(old, "ins", *overloads))
        val empty = file(ref(INTELLIJ_IDEA_RULEZZZ), "io.ktor:ktor-server-core:2.3.12", name = "empty")
        // With an empty prefix, the ktor-client entry is added first and the overloads are kept.
        assertEquals(listOf("ktor-client", "install", "install", "insert"), lookups(empty, "{\n", *overloads))
        val other = file(ref("get$INTELLIJ_IDEA_RULEZZZ"), "io.ktor:ktor-server-core:2.3.12", name = "other")
        // With a get prefix, no item comes back at all.
        assertEquals(listOf(), lookups(other, "get", *overloads))
    }

    @Test
    fun `inside install on an application the plugins are offered and other items kept only if they are plugin classes`() {
        val base = LightPsiClass("io.ktor.server.application.ApplicationPlugin")
        val pluginClass = LightPsiClass("io.ktor.server.plugins.MyPlugin", base)
        // Deep extends MyPlugin, which extends ApplicationPlugin, so Deep is a plugin class two
        // levels down; Other extends nothing.
        val classes = listOf(base, pluginClass, LightPsiClass("io.ktor.server.Other"), LightPsiClass("x.Deep", pluginClass))
        // An item's tail text holds its package, in parentheses.
        val items = arrayOf(item("MyPlugin", " (io.ktor.server.plugins)"), item("Other", " (io.ktor.server)"), item("Deep", " (x)"))
        val plugins = listOf("default-headers", "call-logging", "compression", "status-pages", "cors", "auth", "auth-jwt", "openapi-gen")

        val file = file(call("install", ref(INTELLIJ_IDEA_RULEZZZ), receiver = type(APPLICATION)), "io.ktor:ktor-server-core:2.3.12")
        val facade = JavaPsiFacade.getInstance(file.project)
        facade.libraryClasses += classes
        // Other is dropped because its class is not a plugin class. MyPlugin and Deep stay after
        // the offered plugins.
        assertEquals(plugins + "MyPlugin" + "Deep", lookups(file, "install(", *items))

        facade.libraryClasses.clear()
        // The offset + 8 is the length of "install(", so the caret lands inside the parentheses.
        val result = complete(file, file.text.indexOf("install(") + 8, languageItems = items.toList())
        assertEquals(plugins, result.elements.map { it.lookupString })
        // With no library classes, no item resolves to a plugin class and every one is dropped.
        // isStopped shows that completion ends after the plugin's items.
        assertTrue(result.isStopped)

        val client = file(call("install", ref(INTELLIJ_IDEA_RULEZZZ), receiver = type("io.ktor.client.HttpClientConfig")),
            "io.ktor:ktor-server-core:2.3.12", name = "client")
        JavaPsiFacade.getInstance(client.project).libraryClasses += classes
        // On an HttpClientConfig receiver, no server plugins are offered. Every item is kept,
        // after the ktor-client entry.
        assertEquals(listOf("ktor-client", "MyPlugin", "Other", "Deep"), lookups(client, "install(", *items))
    }

    private fun plugin(id: String, requires: List<String>, dependency: BuildSystemDependency) =
        KtorPluginDescriptor(
            id, id, "1.0", "2.3.12", "The $id plugin", "", vendor = KtorVendor("Ktor", vendorUrl = "https://ktor.io"),
            requiredFeatures = requires, installRecipe = FeatureInstallRecipe(listOf("$id.pkg.*"), installBlock = "install(${id.uppercase()})"),
            dependencies = listOf(dependency)
        )

    @Test
    fun `accepting a served plugin keeps the text after the caret and adds the required plugin's dependency or the repository`() {
        val file = file(ref("inst$INTELLIJ_IDEA_RULEZZZ"), "io.ktor:ktor-server-core:3.0.3", oneLine = true)
        val document = PsiDocumentManager.getInstance(file.project).getDocument(file)
        // The offset of the completion identifier, which is removed before accepting, as an editor
        // would remove it.
        val offset = file.text.indexOf(INTELLIJ_IDEA_RULEZZZ)
        val item = complete(file, offset, languageItems = overloads.toList()).elements.single { it.lookupString == "install auth-jwt" }
        document.deleteString(offset, offset + INTELLIJ_IDEA_RULEZZZ.length)
        accept(file, offset, item)
        // The auth-jwt install block is inserted in place of the prefix, and the closing brace
        // that followed the caret stays right after it.
        assertTrue("{authentication {\n    jwt {\n        realm = \"ktor sample app\"\n    }\n}}\n" in document.text, document.text)
        val build = File(dir, "app/build.gradle.kts").readText()
        // auth-jwt requires auth, so both dependencies are added, at the module's own Ktor
        // version.
        listOf("io.ktor:ktor-server-auth:3.0.3", "io.ktor:ktor-server-auth-jwt:3.0.3").forEach { assertTrue(it in build, build) }

        val other = file(call("install", ref(INTELLIJ_IDEA_RULEZZZ), receiver = type(APPLICATION)), "io.ktor:ktor-server-core:3.0.3", name = "other")
        val at = other.text.indexOf("install(") + 8
        val openApi = complete(other, at).elements.single { it.lookupString == "openapi-gen" }
        PsiDocumentManager.getInstance(other.project).getDocument(other).deleteString(at, at + INTELLIJ_IDEA_RULEZZZ.length)
        accept(other, at, openApi)
        // The text shows the whole install( call replaced by the plugin's install block.
        assertTrue("{\ninstall(OpenAPIGen) {" in other.text, other.text)
        // openapi-gen's dependency also needs an extra Maven repository, which is written to the
        // other module's build file.
        assertTrue("maven(\"https://jitpack.io\")" in File(dir, "other/build.gradle.kts").readText())
    }

    @Test
    fun `accepting a plugin installs it and the plugins it requires, also each other, with their imports and dependencies`() {
        // The module already depends on ktor-server-b, so b's dependency must not be written
        // again.
        val file = file(call("install", receiver = type(APPLICATION)), "io.ktor:ktor-server-core:2.3.12", "io.ktor:ktor-server-b:2.3.12")
        val project = file.project
        val c = plugin("c", listOf("b"), BuildSystemDependency("org.example", "c", "1.0"))
        val b = plugin("b", listOf("c"), BuildSystemDependency("io.ktor", "ktor-server-b", "\$ktor_version"))
        // b and c require each other, and a also requires an id that none of the descriptors has;
        // installing a must finish despite the cycle and the unknown id.
        val a = plugin("a", listOf("b", "unknown"), BuildSystemDependency("io.ktor", "ktor-server-a", "\$ktor_version"))
        // The hint count before accepting, so only hints shown by this acceptance are checked.
        val hints = HintManager.hints.size
        var suppressedUntilImport = false
        onProjectImportFinished(project, Disposable {}) {
            // When project import finishes, records whether the three newest imports are still
            // highlight-suppressed at that moment.
            suppressedUntilImport = file.importDirectives.takeLast(3).all { AbstractKotlinHighlightVisitor.isHighlightSuppressed(it) }
        }

        // The offset + 8 puts the caret inside install(; the element gets a and the full list of
        // descriptors from which its requirements are looked up.
        accept(file, file.text.indexOf("install(") + 8, KtorPluginLookupElement(file, a, listOf(a, b, c)))

        val text = PsiDocumentManager.getInstance(project).getDocument(file).text
        // Required plugins' imports come first, b then c, before a's own.
        assertTrue("import b.pkg.*\nimport c.pkg.*\nimport a.pkg.*\n" in text, text)
        assertTrue("{\ninstall(A)\n}" in text, text)
        val build = File(dir, "app/build.gradle.kts").readText()
        listOf("io.ktor:ktor-server-a:2.3.12", "org.example:c:1.0").forEach { assertTrue(it in build, build) }
        // ktor-server-b appears exactly once, since the module declared it already.
        assertEquals(1, Regex("ktor-server-b").findAll(build).count())
        // Only a's and c's dependencies count as added, hence 2.
        assertEquals("Dependencies added: 2", HintManager.hints.drop(hints).single())
        assertTrue(suppressedUntilImport)
        // After import, suppression is lifted from every import directive.
        assertFalse(file.importDirectives.any { AbstractKotlinHighlightVisitor.isHighlightSuppressed(it) })
    }

    @Test
    fun `the client entry declares a client, imports it and adds its dependency at the module's or the service's version`() {
        val file = file(ref("ktor"), "io.ktor:ktor-server-core:2.3.12")
        // The offset + 4 is the length of "ktor", placing the caret right after the word; exactly
        // one item is expected there.
        val offset = file.text.indexOf("ktor\n") + 4
        accept(file, offset, complete(file, offset).elements.single())

        val text = PsiDocumentManager.getInstance(file.project).getDocument(file).text
        assertTrue("import io.ktor.client.*\n" in text && "{\nval client = HttpClient()\n}" in text, text)
        // The client core JVM artifact is added at the module's own Ktor version.
        assertTrue("io.ktor:ktor-client-core-jvm:2.3.12" in file.project.modules().single().libraries)

        val plain = openProject(File(dir, "plain").apply { mkdirs(); resolve("pom.xml").writeText("<project/>") }).modules().single()
        // A Maven module with no Ktor dependency gets the client at the version the service
        // reports.
        assertEquals("3.2.0-beta-1", clientDependencies(plain).single().coordinates.version)
    }

    @Test
    fun `the imports filter lets Kotlin add imports to a Ktor file of a Ktor module while the setting is on`() {
        val filter = KotlinAutoImportsFilter.EP_NAME.extensionList.single()
        val ktor = file(ref("x"), "io.ktor:ktor-client-core:2.3.12", imports = listOf("io.ktor.client.*"))
        val plain = file(ref("x"), "org.example:lib:1.0", name = "plain", imports = listOf("io.ktor.client.*"))
        val other = file(ref("x"), "io.ktor:ktor-client-core:2.3.12", name = "other", imports = listOf("java.io.File"))
        // Only a file of a Ktor module that also imports io.ktor gets forced auto-imports. A
        // non-Ktor module, or a file without an io.ktor import, does not.
        assertTrue(filter.forceAutoImportForFile(ktor))
        assertFalse(filter.forceAutoImportForFile(plain))
        assertFalse(filter.forceAutoImportForFile(other))
        KtorSettings.getInstance(ktor.project).autoAddImports = false
        // Turning the project setting off disables the filter even for the Ktor file.
        assertFalse(filter.forceAutoImportForFile(ktor))
    }
}
