/*
 * Tests the migration action in the settings gear and the migration dialog against the
 * LocalGenerator server. reset points the plugin at the server, refreshes versions through
 * checkForUpdates, removes any leftover migration action, and clears shown notifications and
 * logged events, so each test starts alike; forgetService clears the address afterwards. One test
 * generates two old modules and answers the dialog for one of them from a background thread, then
 * checks that module's build file, libraries and logged migration. The other test checks three
 * failure notifications and that nothing was rewritten.
 */
package io.ktor.ide.updates

import com.intellij.notification.Notifications
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.startup.ProjectActivity
import host.PluginDescriptor
import host.openProject
import host.performSettingsGearActions
import host.settingsGearActions
import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.plugins.add.KtorMigrationActionHandler
import io.ktor.ide.plugins.add.KtorPluginsService
import io.ktor.ide.utils.KtorVersionModel
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JRadioButton
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class KtorMigrationGearTest {
    @TempDir
    lateinit var dir: File

    @BeforeEach
    fun reset() {
        LocalGenerator.pointAt()
        KtorPluginsService.getInstance().checkForUpdates()
        KtorMigrationActionHandler.getInstance().removeMigrationAction()
        Notifications.Bus.shown.clear()
        KtorFusCollectors.KTOR_FUS_GENERATOR_GROUP.logged.clear()
    }

    @AfterEach
    fun forgetService() = LocalGenerator.forget()

    /** Runs the startup activities that plugin.xml registers, the plugins update check among them. */
    private suspend fun startUp(project: Project) = PluginDescriptor.extensions("postStartupActivity")
        .forEach { PluginDescriptor.instantiate<ProjectActivity>(it["implementation"]!!)?.execute(project) }

    /**
     * Lists all nested components depth-first; this is used to find the dialog's controls.
     */
    private fun Container.descendants(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.descendants() ?: listOf()) }

    /** Answers the migration dialog once it shows: the current module only, module [name], Migrate. */
    private fun answerWithModule(name: String) = Window.getWindows().toSet().let { before -> thread(isDaemon = true) {
        var dialog: JDialog? = null
        // The answer runs on its own daemon thread and polls every 20 ms until a new, showing
        // JDialog appears.
        while (dialog == null) {
            Thread.sleep(20)
            dialog = Window.getWindows().firstOrNull { it is JDialog && it.isShowing && it !in before } as JDialog?
        }
        // The controls are changed on the event dispatch thread, and invokeAndWait blocks this
        // thread until the clicks finish.
        SwingUtilities.invokeAndWait {
            val parts = dialog.contentPane.descendants()
            parts.filterIsInstance<JRadioButton>().single { it.text == "Current module only" }.doClick()
            // The combo item whose Module name matches is chosen; single fails if none or several
            // match.
            parts.filterIsInstance<JComboBox<*>>().single().let { box -> box.selectedItem = (0 until box.itemCount).map(box::getItemAt).single { (it as Module).name == name } }
            parts.filterIsInstance<JButton>().single { it.text == "Migrate" }.doClick()
        }
    } }

    @Test
    fun `the gear offers the newest Ktor to older generated modules, its dialog migrates the module chosen, and a newest project clears it`() = runTest {
        listOf("a", "b").forEach { LocalGenerator.generate(File(dir, it), "2.3.12") }
        val project = openProject(dir)
        startUp(project)
        // Both modules, generated at 2.3.12, are below 3.2.0-beta-1, the highest version the
        // server reports, so the gear offers one migrate action.
        assertEquals(listOf("Migrate to Ktor 3.2.0-beta-1"), settingsGearActions(project).map { it.templateText })

        val answer = answerWithModule("b")
        performSettingsGearActions(project)
        // join waits for the answering thread before the files are checked.
        answer.join()
        // Module a is untouched, because only b was chosen.
        assertTrue("2.3.12" in File(dir, "a/build.gradle.kts").readText())
        val build = File(dir, "b/build.gradle.kts").readText()
        assertTrue("io.ktor:ktor-server-netty:3.2.0-beta-1" in build && "io.ktor:ktor-server-call-logging:3.2.0-beta-1" in build, build)
        assertTrue("2.3.12" !in build, build)
        val module = ProjectUtil.getModules(project).single { it.name == "b" }
        // Every io.ktor library of module b now ends in the new version.
        assertTrue(module.libraries.filter { it.startsWith("io.ktor:") }.all { it.endsWith(":3.2.0-beta-1") }, "${module.libraries}")
        // One migration.applied event records the from and new versions.
        assertEquals(listOf("2.3.12" to "3.2.0-beta-1"), LocalGenerator.migrationsApplied().map { it.data["from_version"] to it.data["new_version"] })

        val newest = File(dir, "later/app").apply { mkdirs() }
        newest.resolve("build.gradle.kts").writeText("dependencies { implementation(\"io.ktor:ktor-server-core:3.2.0-beta-1\") }")
        // A separate project whose only module already uses the newest version gets no gear
        // action.
        val later = openProject(newest.parentFile)
        startUp(later)
        assertEquals(listOf(), settingsGearActions(later))
    }

    @Test
    fun `no module below the newest version, no known version and a failed migration fetch are reported, with nothing changed`() {
        File(dir, "new").mkdirs()
        File(dir, "new/build.gradle.kts").writeText("dependencies { implementation(\"io.ktor:ktor-server-core:3.2.0-beta-1\") }")
        val project = openProject(dir)
        // With every module already at the newest version no dialog is made, and a NO_MODULES
        // notification follows.
        assertNull(KtorMigrationDialog.of(project))

        LocalGenerator.pointAtNothing()
        KtorPluginsService.getInstance().checkForUpdates()
        // With the service unreachable the versions are unknown, which gives
        // LATEST_VERSION_NOT_FOUND.
        assertNull(KtorMigrationDialog.of(project))

        File(dir, "old").mkdirs()
        val old = File(dir, "old/build.gradle.kts").apply { writeText("dependencies { implementation(\"io.ktor:ktor-server-core:2.3.12\") }") }
        // A fixed target skips the version lookup, so this failure comes from fetching the
        // migration from the dead address.
        val target = KtorVersionModel.parseVersion("3.1.2")!!
        val both = openProject(dir)
        tryPerformMigration(both, both.modulesAvailableForMigration(target), target)
        assertTrue("2.3.12" in old.readText())
        // The three Ktor Migrator notifications appear in the order the cases ran.
        assertEquals(
            listOf(MigrationStatus.NO_MODULES, MigrationStatus.LATEST_VERSION_NOT_FOUND, MigrationStatus.NETWORK_ERROR).map { it.message },
            Notifications.Bus.shown.filter { it.groupId == "Ktor Migrator" }.map { it.content }
        )
        assertEquals(listOf(), LocalGenerator.migrationsApplied())
    }
}
