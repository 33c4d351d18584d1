/*
 * Checks how Ktor libraries are found from a module's build script. Each test writes one module's
 * build.gradle.kts under the temporary directory, opens the directory as a project and asserts on
 * the single module it yields, at module and project level.
 */
package io.ktor.ide

import host.modules
import host.openProject
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KtorLibraryDetectionTest {
    @TempDir
    lateinit var dir: File

    /**
     * Creates the directory `name` and writes one implementation("...") line per coordinate to its
     * build.gradle.kts.
     */
    private fun module(name: String, vararg dependencies: String) = File(dir, name).apply { mkdirs() }
        .resolve("build.gradle.kts").writeText(dependencies.joinToString("\n") { "implementation(\"$it\")" })

    @Test
    fun `a client-only module has a Ktor library but no server library`() {
        module("client", "io.ktor:ktor-client-core:3.0.0")
        val project = openProject(dir)
        val module = project.modules().single()
        assertTrue(module.hasKtorLibrary())
        assertFalse(module.hasKtorServerLibrary())
        assertTrue(module.hasKtorServerOrClientLibrary())
        assertFalse(hasKtorServerLibrary(project))
        assertTrue(hasKtorServerOrClientLibrary(project))
    }

    @Test
    fun `the highest parseable version counts, per artifact prefix`() {
        // "latest" does not parse as a version, so the maximum is 3.0.1 from the server artifacts,
        // not 2.3.12.
        module("server", "io.ktor:ktor-server-core:2.3.12", "io.ktor:ktor-server-netty:3.0.1", "io.ktor:ktor-client-core:latest")
        val module = openProject(dir).modules().single()
        assertEquals("3.0.1", detectMaxKtorVersion(module).toString())
        assertEquals("3.0.1", module.getKtorServerVersion().toString())
        assertTrue(module.hasKtorServerLibrary())
    }
}
