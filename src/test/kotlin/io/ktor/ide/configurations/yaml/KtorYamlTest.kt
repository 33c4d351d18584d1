/*
 * Tests the Ktor support for application YAML files against real files on disk: key completion,
 * key and value references, module-entry resolution, the modules searcher and icons. The yaml
 * helper writes a module directory with a Gradle build naming a dependency plus a resource YAML
 * file. It then opens the temporary directory as a project and returns the PSI file. Because every
 * yaml call reopens the project, the project field belongs to the last call, and kotlinFile must
 * come after it. Elements are found by text offset, and references are checked by the text they
 * cover and the target they resolve to.
 */
package io.ktor.ide.configurations.yaml

import com.intellij.ide.IconProvider
import com.intellij.microservices.jvm.config.MetaConfigKeyReference
import com.intellij.microservices.jvm.config.hints.NumberHintReferenceBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import host.PluginDescriptor
import host.accept
import host.complete
import host.openProject
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.function
import io.ktor.ide.ktFile
import io.ktor.ide.oas.IncludedModulesSearcher
import io.ktor.ide.typeRef
import org.jetbrains.uast.toUElement
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/**
 * The server core artifact marks a module as a Ktor server; the last test swaps in the client
 * artifact to show the difference.
 */
private const val SERVER = "io.ktor:ktor-server-core:2.3.12"

class KtorYamlTest {
    /**
     * JUnit gives each test a fresh directory, so modules written in one test never reach another.
     */
    @TempDir
    lateinit var dir: File
    private lateinit var project: Project

    /** The YAML file [name] of the module [module], whose build file names [library]. */
    private fun yaml(text: String, library: String = SERVER, name: String = "application.yaml", module: String = "app"): YAMLFile {
        // Each module gets its own directory, so one test can hold several modules side by side,
        // as the last test does with the client module.
        val moduleDir = File(dir, module).apply { mkdirs() }
        File(moduleDir, "build.gradle.kts").writeText("dependencies { implementation(\"$library\") }")
        val file = File(moduleDir, "src/main/resources/$name").apply { parentFile.mkdirs() }
        file.writeText(text)
        // The project is opened only after the files exist, so it sees both the build file and the
        // resource.
        project = openProject(dir)
        return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file)!!) as YAMLFile
    }

    /**
     * Climbs from the leaf at the first occurrence of text to the nearest T, counting the leaf
     * itself; only the first occurrence counts, and the non-null assertion fails when nothing
     * matches.
     */
    private inline fun <reified T : PsiElement> YAMLFile.at(text: String): T =
        PsiTreeUtil.getParentOfType(findElementAt(this.text.indexOf(text)), T::class.java, false)!!

    /**
     * The slice of the element's text that the reference covers, for example 8080 out of the
     * quoted value "$PORT:8080".
     */
    private fun PsiReference.text() = rangeInElement.substring(element.text)

    /**
     * Asks the icon providers listed in the plugin descriptor in turn and keeps the first non-null
     * icon, so null means no provider claims the element.
     */
    private fun icon(element: PsiElement) = PluginDescriptor.extensions("iconProvider")
        .firstNotNullOfOrNull { PluginDescriptor.instantiate<IconProvider>(it["implementation"]!!)!!.getIcon(element, 0) }

    /** Application.kt with [functions] on Application, in com.example, importing [import]. */
    private fun kotlinFile(path: String, import: String, vararg functions: String) =
        ktFile(project, File(dir, "app"), path, "com.example", listOf(import), *functions.map { function(it, receiver = typeRef("Application")) }.toTypedArray())

    @Test
    fun `completion under deployment offers its keys, then all keys, and accepting one adds it under deployment`() {
        val file = yaml("ktor:\n  deployment:\n    host: 0.0.0.0\n    \n")
        // Adding 4 places the caret after the four spaces of the empty line, inside the deployment
        // block.
        val offset = file.text.indexOf("    \n") + 4
        val first = complete(file, offset)
        // The first invocation yields ten keys, all under ktor.deployment, and stops; a second
        // invocation returns eleven.
        assertEquals(10, first.elements.size)
        assertTrue(first.elements.all { it.lookupString.startsWith("ktor.deployment.") })
        assertTrue(first.isStopped)
        assertEquals(11, complete(file, offset, invocationCount = 2).elements.size)
        // Accepting port inserts only its last segment with a colon on the caret line and keeps a
        // fresh indented line below.
        accept(file, offset, first.elements.single { it.lookupString == "ktor.deployment.port" })
        assertEquals("ktor:\n  deployment:\n    host: 0.0.0.0\n    port:\n    \n", file.text)
    }

    @Test
    fun `accepting a key that is present adds nothing`() {
        val text = "ktor:\n  deployment:\n    port: 8080\n    \n"
        val file = yaml(text)
        val offset = text.indexOf("    \n") + 4
        // port is already in the block, so accepting it must leave the text exactly as it was.
        accept(file, offset, complete(file, offset).elements.single { it.lookupString == "ktor.deployment.port" })
        assertEquals(text, file.text)
    }

    @Test
    fun `a key resolves to its config key, unknown and misspelt keys stay unresolved with no icon or value references`() {
        val file = yaml("ktor:\n  deployment:\n    port: 8080\n    prot: 8081\n  unknown: 8082\n")
        // The key's single reference covers only its own name, while the resolved key carries the
        // full dotted path.
        val reference = file.at<YAMLKeyValue>("port").references.single() as MetaConfigKeyReference<*>
        assertEquals("port", reference.text())
        assertEquals("ktor.deployment.port", reference.resolvedKey!!.name)
        assertSame(reference.resolvedKey!!.declaration, reference.resolve())
        // prot is misspelt and unknown is not a known key; neither resolves or gets an icon, and
        // neither gives its value any reference.
        for (key in listOf("prot", "unknown")) {
            assertNull(file.at<YAMLKeyValue>(key).reference!!.resolve())
            assertNull(icon(file.at<YAMLKeyValue>(key)))
            assertTrue(file.at<YAMLScalar>(if (key == "prot") "8081" else "8082").references.isEmpty())
        }
    }

    @Test
    fun `a variable with a default gives a hint over the default and a variable reference over the variable`() {
        // Three values: a quoted variable with a default, a bare variable and a plain string.
        val file = yaml("ktor:\n  deployment:\n    port: \"\$PORT:8080\"\n    sslPort: \$SSL\n    host: localhost\n")
        // The hint comes first among the scalar's references and the variable reference second.
        val (hint, variable) = file.at<YAMLScalar>("\"\$PORT").references.toList()
        // The hint covers only the default after the colon and resolves to a target, while the
        // variable part covers $PORT and resolves back to its own scalar.
        assertEquals("8080", hint.text())
        assertTrue(hint is NumberHintReferenceBase && hint.resolve() != null)
        assertEquals("\$PORT", variable.text())
        assertSame(file.at<YAMLScalar>("\"\$PORT"), variable.resolve())
        // A variable without a default gets only the variable reference.
        assertEquals(listOf("\$SSL"), file.at<YAMLScalar>("\$SSL").references.map { it.text() })
        assertTrue(file.at<YAMLScalar>("localhost").references.isEmpty())
        // The block scalar is written to a separate module so it does not overwrite the first
        // file, and it gets no references.
        assertTrue(yaml("ktor:\n  deployment:\n    port: |\n      8080\n", module = "block").at<YAMLScalar>("|").references.isEmpty())
    }

    @Test
    fun `a module entry resolves to the Application extension of the file class it names`() {
        val file = yaml("ktor:\n  application:\n    modules:\n      - com.example.ApplicationKt.module\n")
        // The entry names the file class ApplicationKt and the function; module is declared as an
        // Application extension with the Ktor 2 server import, and the reference must resolve to
        // that declaration.
        val module = kotlinFile("src/main/kotlin/com/example/Application.kt", "io.ktor.server.application.*", "module")
            .declarations.single()
        assertSame(module, file.at<YAMLScalar>("com.example").reference!!.resolve())
    }

    @Test
    fun `entries resolve through a Ktor 1 or 2 Application import and the right file class, one per comma-separated entry`() {
        // One scalar holds three comma-separated entries, and each gets its own reference.
        val file = yaml(
            "ktor:\n  application:\n    modules: com.example.LegacyKt.legacy, com.example.PlainKt.plain, com.example.MainKt.legacy\n"
        )
        val legacy = kotlinFile("src/main/kotlin/com/example/Legacy.kt", "io.ktor.application.Application", "legacy")
        kotlinFile("src/main/kotlin/com/example/Plain.kt", "com.example.model.Application", "plain")
        val references = file.at<YAMLScalar>("com.example").references
        assertEquals(listOf("com.example.LegacyKt.legacy", "com.example.PlainKt.plain", "com.example.MainKt.legacy"), references.map { it.text() })
        // Only the first resolves: Plain.kt imports an Application from another package, and
        // MainKt names no file, even though legacy exists in LegacyKt.
        assertEquals(listOf(legacy.declarations.single(), null, null), references.map { it.resolve() })
        // The completion variants of the first entry hold just that entry.
        assertEquals(listOf<Any>("com.example.LegacyKt.legacy"), references[0].variants.toList())
    }

    @Test
    fun `the modules searcher answers the modules listed beside a module, past an empty entry, and a module listed nowhere alone`() {
        // The list holds an empty item and an entry naming a function that does not exist, and
        // both are passed over.
        yaml("ktor:\n  application:\n    modules:\n      - com.example.ApplicationKt.module\n      -\n      - com.example.ApplicationKt.missing\n      - com.example.ApplicationKt.other\n")
        val (module, other, alone) = kotlinFile(
            "src/main/kotlin/com/example/Application.kt", "io.ktor.server.application.Application", "module", "other", "alone"
        ).declarations.map { it.toUElement()!! }
        // Searching from other gives every listed module that exists, in list order.
        assertEquals(listOf(module, other), IncludedModulesSearcher.getIncludedApplicationModules(other))
        // A function named in no entry is answered with itself alone.
        assertEquals(listOf(alone), IncludedModulesSearcher.getIncludedApplicationModules(alone))
    }

    @Test
    fun `the Ktor icon marks the file and its known keys`() {
        val file = yaml("ktor:\n  deployment:\n    port: 8080\n")
        assertSame(KtorStarterIcons.Ktor, icon(file))
        assertSame(KtorStarterIcons.Ktor, icon(file.at<YAMLKeyValue>("port")))
    }

    @Test
    fun `a module without the server library and another YAML file get no Ktor completion, references or icon`() {
        val text = "ktor:\n  deployment:\n    port: 8080\n    \n"
        // Two cases: a module built on the client library, and a YAML file of another name in the
        // server module.
        for (file in listOf(yaml(text, "io.ktor:ktor-client-core:2.3.12", module = "client"), yaml(text, name = "other.yaml"))) {
            val result = complete(file, text.indexOf("    \n") + 4)
            assertTrue(result.elements.isEmpty())
            assertFalse(result.isStopped)
            assertTrue(file.at<YAMLKeyValue>("port").references.isEmpty())
            assertNull(icon(file))
            assertNull(icon(file.at<YAMLKeyValue>("port")))
        }
    }
}
