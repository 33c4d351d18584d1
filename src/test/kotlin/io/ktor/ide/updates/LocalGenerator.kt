// Test support: the local generator server that the migration tests point the plugin at, and projects it generates.
package io.ktor.ide.updates

import com.intellij.internal.statistic.eventLog.LoggedEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import generator.startGeneratorServer
import host.openProject
import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.ide.initializr.json.ProjectSettings
import io.ktor.ide.initializr.json.SelectedProjectConfiguration
import java.io.File

object LocalGenerator {
    private val server by lazy { startGeneratorServer(0) }

    fun pointAt() = System.setProperty("ktor.generator.service.url", "http://localhost:${server.address.port}")

    /** Points at an address where nothing answers. */
    fun pointAtNothing() = startGeneratorServer(0).run {
        stop(0)
        System.setProperty("ktor.generator.service.url", "http://localhost:${address.port}")
    }

    fun forget() {
        System.clearProperty("ktor.generator.service.url")
    }

    /** A Gradle project with call logging, generated into [dir] at [ktorVersion] and opened. */
    fun generate(dir: File, ktorVersion: String): Project {
        pointAt()
        val settings = ProjectSettings("demo", "example.com", "NETTY", "GRADLE_KTS", ktorVersion, "LAST_KOTLIN_VERSION")
        KtorGeneratorWebAPIImpl().postGenerateProject(SelectedProjectConfiguration(settings, listOf("call-logging"), true, "CODE"), dir, ProgressIndicator())
        return openProject(dir)
    }

    fun migrationsApplied(): List<LoggedEvent> = KtorFusCollectors.KTOR_FUS_GENERATOR_GROUP.logged.filter { it.eventId == "migration.applied" }
}
