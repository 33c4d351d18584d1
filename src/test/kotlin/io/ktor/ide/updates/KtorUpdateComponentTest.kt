/*
 * Tests the migration offer that a notification shows when a Kotlin file of an older Ktor project
 * is opened, and what its actions do. reset points the plugin at LocalGenerator, refreshes
 * versions, and clears notifications and logged events. offers() keeps only ktor-group
 * notifications offering 3.1.2, the version these tests expect. The first test migrates from the
 * offer and checks the once-a-day limit; the second checks the cases that give no offer and the
 * retry notification after a failed fetch.
 */
package io.ktor.ide.updates

import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.project.ProjectUtil
import host.openInEditor
import host.openProject
import host.projectContext
import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.ide.plugins.add.KtorPluginsService
import io.ktor.ide.settings.KtorSettings
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class KtorUpdateComponentTest {
    @TempDir
    lateinit var dir: File

    @BeforeEach
    fun reset() {
        LocalGenerator.pointAt()
        KtorPluginsService.getInstance().checkForUpdates()
        Notifications.Bus.shown.clear()
        KtorFusCollectors.KTOR_FUS_GENERATOR_GROUP.logged.clear()
    }

    @AfterEach
    fun forgetService() = LocalGenerator.forget()

    /**
     * Notifications from other groups, or offering other versions, are not counted.
     */
    private fun offers() = Notifications.Bus.shown.filter { it.groupId == "ktor" && it.content.startsWith("Ktor 3.1.2 is available") }

    @Test
    fun `a Kotlin file opened in an older generated project offers the migration once a day, and migrating the project rewrites its build file`() {
        val project = LocalGenerator.generate(dir, "2.3.12")
        val build = File(dir, "build.gradle.kts")
        // Opening the generated Application.kt is what brings up the offer.
        openInEditor(project, File(dir, "src/main/kotlin/com/example/Application.kt"))
        val offer = offers().single()
        // The actions are used by index below: index 2 migrates the project and index 3 migrates
        // the module named after the directory.
        assertEquals(listOf("Do not show again", "Settings", "Migrate project", "Migrate module '${dir.name}'"), offer.actions.map { it.text })

        offer.actions[2].actionPerformed(AnActionEvent(projectContext(project)), offer)
        assertTrue("io.ktor:ktor-server-call-logging:3.1.2" in build.readText() && "2.3.12" !in build.readText(), build.readText())
        // The applied migration is logged with NOTIFICATION as its source.
        assertEquals(listOf("NOTIFICATION"), LocalGenerator.migrationsApplied().map { it.data["source"].toString() })

        // A downgrade makes the version worth offering again, but not before a day has passed since the last check.
        build.writeText(build.readText().replace("3.1.2", "2.3.12"))
        ProjectRefreshAction.refreshProject(project)
        File(dir, "src/main/kotlin/com/example/Other.kt").writeText("package com.example\n")
        openInEditor(project, File(dir, "src/main/kotlin/com/example/Other.kt"))
        // Opening another file within the day adds no second offer.
        assertEquals(1, offers().size)
        val service = KtorMigrationService.forProject(project)
        val module = ProjectUtil.getModules(project).single()
        // Two direct calls to migrateToLatestKtorIfNeeded raise the count from one to two, so only
        // one of them offers again.
        repeat(2) { service.migrateToLatestKtorIfNeeded(module, KtorGeneratorWebAPIImpl()) }
        assertEquals(2, offers().size)
    }

    @Test
    fun `nothing is offered at level NONE or to a multiplatform module, and a failed migration fetch offers to try again`() {
        File(dir, "mpp").mkdirs()
        File(dir, "mpp/build.gradle.kts").writeText("plugins { kotlin(\"multiplatform\") }\ndependencies { implementation(\"io.ktor:ktor-server-core:2.3.12\") }")
        val old = File(dir, "old").apply { mkdirs() }
        val build = File(old, "build.gradle.kts").apply { writeText("dependencies { implementation(\"io.ktor:ktor-server-core:2.3.12\") }") }
        val project = openProject(dir)
        // Sorting by name puts mpp first and old second.
        val (mpp, module) = ProjectUtil.getModules(project).sortedBy { it.name }
        val service = KtorMigrationService.forProject(project)
        // The multiplatform module gets no offer even at the default level.
        service.migrateToLatestKtorIfNeeded(mpp, KtorGeneratorWebAPIImpl())
        KtorSettings.getInstance(project).migrationLevel = KtorSettings.MigrationLevel.NONE
        // Level NONE stops the offer for the plain module.
        service.migrateToLatestKtorIfNeeded(module, KtorGeneratorWebAPIImpl())
        assertEquals(listOf(), offers())

        KtorSettings.getInstance(project).migrationLevel = KtorSettings.MigrationLevel.STABLE
        // Back at STABLE, the plain module gets its offer.
        service.migrateToLatestKtorIfNeeded(module, KtorGeneratorWebAPIImpl())
        LocalGenerator.pointAtNothing()
        // The dead address is set before the module action is clicked, so the migration fetch
        // fails.
        offers().single().actions[3].actionPerformed(AnActionEvent(projectContext(project)), offers().single())
        val failure = Notifications.Bus.shown.last()
        // The failure notification offers only Try again.
        assertEquals("Ktor migration failed" to listOf("Try again"), failure.content to failure.actions.map { it.text })
        // The build file keeps 2.3.12, and no migration is logged.
        assertTrue("2.3.12" in build.readText())
        assertEquals(listOf(), LocalGenerator.migrationsApplied())
    }
}
