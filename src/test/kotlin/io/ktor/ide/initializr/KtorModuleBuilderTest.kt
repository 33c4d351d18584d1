package io.ktor.ide.initializr

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.openapi.progress.ProgressIndicator
import generator.startGeneratorServer
import host.PluginDescriptor
import io.ktor.ide.initializr.json.ProjectSettings
import io.ktor.ide.initializr.json.SelectedProjectConfiguration
import io.ktor.ide.initializr.json.defaultOption
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class KtorModuleBuilderTest {
    companion object {
        private val server = startGeneratorServer(0)

        @JvmStatic
        @BeforeAll
        fun pointRegistryAtServer() {
            System.setProperty("ktor.generator.service.url", "http://localhost:${server.address.port}")
        }

        @JvmStatic
        @AfterAll
        fun stopServer() {
            System.clearProperty("ktor.generator.service.url")
            server.stop(0)
        }
    }

    @Test
    fun `the registered module builder is refused by the licence check`() {
        val builderClass = PluginDescriptor.extensions("moduleBuilder").single()["builderClass"]!!
        val refusal = assertFailsWith<IllegalStateException> { PluginDescriptor.instantiate<ModuleBuilder>(builderClass) }
        assertTrue("Licence check" in refusal.message!!)
    }

    @Test
    fun `the settings step's defaults and a plugin of the chosen Ktor version generate the project`(@TempDir dir: File) {
        val api = KtorGeneratorWebAPIImpl()
        val template = api.getSettingsTemplate()!!
        // As the settings step hands them on when its defaults are kept: option ids, not titles.
        val settings = ProjectSettings(
            template.name.default, template.companyWebsite.default, template.engine.defaultOption().id,
            template.buildSystem.defaultOption().id, template.ktorVersion.defaultOption().id, "LAST_KOTLIN_VERSION"
        )
        // The plugin step loads the plugins of the version id that the settings step handed on.
        val plugin = api.getPluginsList(settings.ktorVersion).first()
        val configuration = SelectedProjectConfiguration(settings, listOf(plugin.id), true, template.configuration.defaultOption().id)
        val output = File(dir, settings.name)
        api.postGenerateProject(configuration, output, ProgressIndicator())

        val build = File(output, "build.gradle.kts").readText()
        listOf("ktor-server-netty:3.1.2", "ktor-server-${plugin.id}:3.1.2").forEach { assertTrue(it in build, it) }
    }
}
