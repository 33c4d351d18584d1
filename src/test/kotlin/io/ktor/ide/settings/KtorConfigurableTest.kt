/*
 * Tests the Ktor settings page and the auto-import options provider. Each test builds the Swing
 * component, finds controls by walking the component tree, toggles them and applies. Results are
 * checked in the stored KtorSettings values and in the events logged by the counter-usages
 * collector, whose log clearLog empties before every test.
 */
package io.ktor.ide.settings

import com.intellij.internal.statistic.eventLog.LoggedEvent
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.options.UnnamedConfigurable
import host.PluginDescriptor
import host.openProject
import host.settingsPage
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.io.File
import javax.swing.JCheckBox
import javax.swing.JToggleButton
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KtorConfigurableTest {
    @TempDir
    lateinit var dir: File

    /** What is logged in the usage-event group of the registered counter-usages collector. */
    private val logged = PluginDescriptor.instantiate<CounterUsagesCollector>(
        PluginDescriptor.extensions("statistics.counterUsagesCollector").single()["implementationClass"]!!
    )!!.group.logged

    @BeforeEach
    fun clearLog() = logged.clear()

    /**
     * Lists every descendant depth-first, each parent before its children, so controls nested in
     * panels are found.
     */
    private fun Container.all(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }

    @Test
    fun `the page shows the stored settings, stores its changes and logs a changed check box once`() {
        val project = openProject(dir)
        val settings = KtorSettings.getInstance(project)
        settings.migrationLevel = KtorSettings.MigrationLevel.NONE
        val page = settingsPage(project, "ktor")
        val component = page.createComponent()
        // reset loads the stored settings into the new component. migrationLevel was set to NONE
        // beforehand, so the Never button starts selected.
        page.reset()
        val checkBox = component.all().filterIsInstance<JCheckBox>().single()
        // JCheckBox extends JToggleButton, so it is filtered out to leave only the migration level
        // buttons.
        val levels = component.all().filterIsInstance<JToggleButton>().filter { it !is JCheckBox }
        assertFalse(checkBox.isSelected)
        assertEquals(listOf("Never"), levels.filter { it.isSelected }.map { it.text })
        assertFalse(page.isModified)

        checkBox.isSelected = true
        // The first unselected level button is selected, which applying stores as STABLE.
        levels.first { !it.isSelected }.isSelected = true
        assertTrue(page.isModified)
        page.apply()
        // Applying a second time, with nothing modified, must not log the check box change again.
        page.apply()

        assertTrue(settings.isAutoCreateRunConfiguration)
        assertEquals(KtorSettings.MigrationLevel.STABLE, settings.migrationLevel)
        assertFalse(page.isModified)
        // Only the check box event is logged; the level change adds no event.
        assertEquals(listOf(LoggedEvent("settings.auto.create.run.configurations", mapOf("new_value" to true))), logged)
    }

    @Test
    fun `the auto-import check box writes autoAddImports and logs its event`() {
        val project = openProject(dir)
        // The provider is built with the project as its argument.
        val provider = PluginDescriptor.instantiate<UnnamedConfigurable>(
            PluginDescriptor.extensions("autoImportOptionsProvider").single()["instance"]!!, project
        )!!
        val checkBox = provider.createComponent().all().filterIsInstance<JCheckBox>().single()
        provider.reset()
        // The check box starts selected, showing autoAddImports as true in new settings.
        assertTrue(checkBox.isSelected)

        checkBox.isSelected = false
        provider.apply()

        assertFalse(KtorSettings.getInstance(project).autoAddImports)
        assertEquals(listOf(LoggedEvent("settings.add.auto.imports", mapOf("new_value" to false))), logged)
    }
}
