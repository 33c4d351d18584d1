/*
 * Tests the web API client of the project generator against a local generator server started once
 * for the whole class. Before any test, the service URL property is pointed at that server's port;
 * after all tests it is cleared and the server stopped. The tests cover the settings template,
 * plugin lists and documentation, the latest migration, descriptors with a version placeholder,
 * and unpacking a generated project. They also check the behaviour on refused or error answers.
 */
package io.ktor.ide.initializr

import com.intellij.openapi.progress.ProgressIndicator
import generator.startGeneratorServer
import io.ktor.ide.initializr.json.ProjectSettings
import io.ktor.ide.initializr.json.SelectedProjectConfiguration
import io.ktor.ide.initializr.json.defaultOption
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Window
import java.io.File
import javax.swing.JDialog
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class KtorGeneratorWebAPIImplTest {
    private val api: KtorGeneratorWebAPI = KtorGeneratorWebAPIImpl()

    companion object {
        // Started when the companion is initialised, so its port is known when the BeforeAll hook
        // runs.
        private val server = startGeneratorServer(0)

        @JvmStatic
        @BeforeAll
        fun pointRegistryAtServer() {
            System.setProperty("ktor.generator.service.url", "http://localhost:${server.address.port}")
        }

        @JvmStatic
        @AfterAll
        fun stopServer() {
            // Cleared before the server stops, so the setting does not outlive this class's
            // server.
            System.clearProperty("ktor.generator.service.url")
            server.stop(0)
        }
    }

    @Test
    fun `the settings template, plugin list, documentation and latest migration come from the service`() {
        val template = api.getSettingsTemplate()!!
        assertEquals("GRADLE_KTS", template.buildSystem.defaultOption().id)
        assertEquals("3.1.2", template.ktorVersion.defaultOption().title)
        assertEquals("NETTY", template.engine.defaultOption().id)
        assertEquals("example.com", template.companyWebsite.default)

        val plugins = api.getPluginsList("3.0.3")
        assertTrue(plugins.any { it.id == "call-logging" && it.shortDescription == "Logs client requests" && it.version == "3.0.3" })
        assertEquals("Compresses responses using gzip or deflate", api.getPluginDocumentation("compression", "3.0.3")!!.description)

        val migration = api.getLatestMigration()!!
        assertEquals("3.1.2", migration.ktorVersion)
        assertEquals("io.ktor.server.routing", migration.importMap["io.ktor.routing"])
    }

    @Test
    fun `descriptors have the ktor_version placeholder resolved and other versions kept`() {
        // The first dependency's ktor_version placeholder becomes 2.3.12, the requested version,
        // while the second keeps its fixed 1.4.14.
        val callLogging = api.getPluginDescriptors("2.3.12").single { it.pluginId == "call-logging" }
        assertEquals(listOf("2.3.12", "1.4.14"), callLogging.dependencies.map { it.version })
        assertEquals("install(CallLogging) {\n    level = Level.INFO\n}", callLogging.installRecipe!!.installBlock)
    }

    @Test
    fun `a generated project is unpacked into the output folder and its zip removed`(@TempDir dir: File) {
        val output = File(dir, "demo")
        val settings = ProjectSettings("demo", "example.com", "CIO", "GRADLE_KTS", "3.0.3", "LAST_KOTLIN_VERSION")
        val configuration = SelectedProjectConfiguration(settings, listOf("call-logging", "compression"), true, "CODE")
        // The output folder is demo inside the temporary directory.
        api.postGenerateProject(configuration, output, ProgressIndicator())

        val build = File(output, "build.gradle.kts").readText()
        listOf("ktor-server-cio:3.0.3", "ktor-server-call-logging:3.0.3", "ktor-server-compression:3.0.3").forEach {
            assertTrue(it in build, it)
        }
        val source = File(output, "src/main/kotlin/com/example/Application.kt").readText()
        listOf("embeddedServer(CIO", "install(CallLogging)", "install(Compression)", "get(\"/\")").forEach {
            assertTrue(it in source, it)
        }
        // The downloaded archive must be deleted once its contents are unpacked.
        assertFalse(File(output, "project.zip").exists())
    }

    @Test
    fun `a refused generation is reported and leaves neither the zip nor unpacked files`(@TempDir dir: File) {
        val settings = ProjectSettings("demo", "example.com", "CIO", "GRADLE_KTS", "3.0.3", "LAST_KOTLIN_VERSION")
        // The unknown plugin makes the server refuse; the failure is reported in a dialog rather
        // than thrown.
        api.postGenerateProject(SelectedProjectConfiguration(settings, listOf("no-such-plugin"), true, "CODE"), dir, ProgressIndicator())
        // An empty task on the event thread waits until the failure dialog, queued there, has been
        // shown.
        SwingUtilities.invokeAndWait {}
        val dialog = Window.getWindows().single { it is JDialog && it.isShowing && it.title == "Failed to Generate Project" }
        // Disposing on the event thread closes the dialog so it does not stay open for later
        // tests.
        SwingUtilities.invokeAndWait { dialog.dispose() }
        assertEquals(emptyList(), dir.list()!!.toList())
    }

    @Test
    fun `an error answer gives no result`() {
        // An unknown plugin's documentation gives null, and an unknown version gives an empty
        // plugin list.
        assertNull(api.getPluginDocumentation("no-such-plugin", "3.0.3"))
        assertEquals(emptyList(), api.getPluginsList("0.0.1"))
    }
}
