/*
 * Tests two startup helpers. Actions queued with scheduleOnNewProjectImport run in queue order,
 * and only on the first run of the startup activities. useMainModuleSmart picks a module for a
 * given name and hands it, or null, to a block.
 */
package io.ktor.ide.startupactivities

import host.openProject
import host.runStartupActivities
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals

class KtorNewProjectStartupActivityTest {
    @TempDir
    lateinit var dir: File

    /**
     * Each module is a directory holding an empty Gradle build file.
     */
    private fun module(name: String) = File(dir, name).apply { mkdirs() }.resolve("build.gradle.kts").writeText("")

    @Test
    fun `queued actions run once, in order, when the host starts the project`() {
        module("app")
        val project = openProject(dir)
        val ran = mutableListOf<String>()
        scheduleOnNewProjectImport(project) { ran += "first" }
        scheduleOnNewProjectImport(project) { ran += "second" }

        runStartupActivities(project)
        // The second run must not replay the queue, so each action appears once.
        runStartupActivities(project)

        assertEquals(listOf("first", "second"), ran)
    }

    @Test
    fun `the main module is preferred over its parent and used alone when it is the only match`() {
        module("app")
        module("app.main")
        module("other")
        val project = openProject(dir)
        // For app, the module app.main exists and wins. other has no .main module and is used
        // itself, and missing passes null to the block.
        assertEquals("app.main", runBlocking { useMainModuleSmart(project, "app") { it?.name } })
        assertEquals("other", runBlocking { useMainModuleSmart(project, "other") { it?.name } })
        assertEquals(null, runBlocking { useMainModuleSmart(project, "missing") { it?.name } })
    }
}
