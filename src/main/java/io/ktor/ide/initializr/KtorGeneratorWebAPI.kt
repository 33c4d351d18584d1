package io.ktor.ide.initializr

import com.intellij.openapi.progress.ProgressIndicator
import io.ktor.ide.initializr.json.KtorPluginDescriptor
import io.ktor.ide.initializr.json.KtorMigrationUtil
import io.ktor.ide.initializr.json.KtorPluginDocumentation
import io.ktor.ide.initializr.json.KtorPluginSearchResult
import io.ktor.ide.initializr.json.ProjectSettingsTemplate
import io.ktor.ide.initializr.json.SelectedProjectConfiguration
import java.io.File

/**
 * Contract for the Ktor project generator service. Lookups return null or a list, so a caller must
 * handle a missing settings template, missing documentation or migration. postGenerateProject
 * writes into outputLocation and reports progress through the IntelliJ ProgressIndicator.
 */
interface KtorGeneratorWebAPI {
    // Service to obtain project generation settings
    fun getSettingsTemplate(): ProjectSettingsTemplate?

    // Service to get a list of available plugins
    fun getPluginsList(ktorVersion: String): List<KtorPluginSearchResult>

    // Service to get plugin documentation
    fun getPluginDocumentation(pluginId: String, pluginVersion: String): KtorPluginDocumentation?

    // Service to get detailed list of available plugins
    fun getPluginDescriptors(ktorVersion: String): List<KtorPluginDescriptor>

    // Service to obtain latest migration
    fun getLatestMigration(): KtorMigrationUtil?

    fun postGenerateProject(
        projectConfiguration: SelectedProjectConfiguration,
        outputLocation: File,
        indicator: ProgressIndicator
    )
}
