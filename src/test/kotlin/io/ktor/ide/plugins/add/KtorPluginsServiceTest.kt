/*
 * Tests KtorPluginsService against a generator server started for each test instance, with the
 * `ktor.generator.service.url` system property pointing the plugin at it. Each test sets the
 * property through pointAt before creating or querying the service. stopServer clears the property
 * and stops the server afterwards, so the next test starts with the property unset. The tests
 * cover version lookup by migration level, recovery from an address where nothing answers, a
 * one-shot import callback, and the versions stored by the update check and by the marketplace
 * updater.
 */
package io.ktor.ide.plugins.add

import com.intellij.openapi.Disposable
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.util.Disposer
import generator.startGeneratorServer
import host.openProject
import io.ktor.ide.settings.KtorSettings.MigrationLevel
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull

class KtorPluginsServiceTest {
    @TempDir
    lateinit var dir: File

    /**
     * The port the server actually bound is read back from its address to build url.
     */
    private val server = startGeneratorServer(0)
    private val url = "http://localhost:${server.address.port}"

    private fun pointAt(url: String?) {
        // Null clears the property instead of setting it, because System.setProperty does not
        // accept a null value.
        if (url == null) System.clearProperty("ktor.generator.service.url") else System.setProperty("ktor.generator.service.url", url)
    }

    @AfterEach
    fun stopServer() {
        pointAt(null)
        server.stop(0)
    }

    /** A service address where nothing answers. */
    private fun unreachable() = startGeneratorServer(0).run { stop(0); "http://localhost:${address.port}" }

    @Test
    fun `the service answers the highest version, the highest release for STABLE and none for NONE`() {
        pointAt(url)
        val service = KtorPluginsService()
        assertEquals("3.2.0-beta-1", service.getMaxAvailableKtorVersion().toString())
        assertEquals("3.1.2", service.getMaxAvailableKtorVersion(MigrationLevel.STABLE).toString())
        // Level NONE gives null instead of any version, so callers must handle the absent case.
        assertNull(service.getMaxAvailableKtorVersion(MigrationLevel.NONE))
    }

    @Test
    fun `an unreachable service gives nothing and is asked again on the next call`() {
        // Against the dead address the same instance first gives null and an empty descriptor
        // list. After it is pointed at the live server it must fetch afresh, so the failure is not
        // kept.
        pointAt(unreachable())
        val service = KtorPluginsService()
        assertNull(service.getMaxAvailableKtorVersion())
        assertEquals(listOf(), service.getPluginDescriptors("3.1.2"))
        pointAt(url)
        assertEquals("3.2.0-beta-1", service.getMaxAvailableKtorVersion().toString())
        // Only the last two descriptors are checked, in order; earlier entries are not compared.
        assertEquals(listOf("client-logging", "client-auth"), service.getPluginDescriptors("3.1.2").takeLast(2).map { it.pluginId })
    }

    @Test
    fun `a callback runs once after the next finished import, and never once its disposable is disposed`() {
        File(dir, "build.gradle.kts").writeText("")
        val project = openProject(dir)
        var calls = 0
        // The callback is registered with a disposable that is never disposed, so only its
        // one-shot behaviour limits it.
        onProjectImportFinished(project, Disposable {}) { calls++ }
        ProjectRefreshAction.refreshProject(project)
        ProjectRefreshAction.refreshProject(project)
        // Two refreshes produce one call, so the callback is dropped after the first finished
        // import.
        assertEquals(1, calls)

        val disposable = Disposable {}
        onProjectImportFinished(project, disposable) { calls++ }
        // Disposing before the refresh must unregister the second callback, so calls stays at 1.
        Disposer.dispose(disposable)
        ProjectRefreshAction.refreshProject(project)
        assertEquals(1, calls)
    }

    @Test
    fun `the update check at project open leaves the service holding the generator's versions`() = runTest {
        File(dir, "build.gradle.kts").writeText("dependencies { implementation(\"io.ktor:ktor-server-core:2.3.12\") }")
        val project = openProject(dir)
        val unreachable = unreachable()
        pointAt(unreachable)
        // With the dead address the update check leaves no known version.
        KtorPluginsService.getInstance().checkForUpdates()
        assertNull(KtorPluginsService.getMaxAvailableKtorVersion())

        pointAt(url)
        // The updater runs while the live server answers. Pointing back at the dead address
        // afterwards shows that the project-level lookup answers from what was stored, not from a
        // new fetch.
        KtorMarketplacePluginsUpdater().execute(project)
        pointAt(unreachable)
        assertEquals("3.1.2", KtorPluginsService.getMaxAvailableKtorVersion(project, MigrationLevel.STABLE).toString())
    }
}
