/*
 * Fetches project settings, plugin lists, plugin documentation, migration data and plugin
 * descriptors from a remote Ktor generator service, and posts a chosen configuration to it to
 * download and unpack a generated project. Each read goes through parseResponseFrom, which joins
 * the registry-configured base URL with a path from the companion object, sends the shared user
 * agent and connect timeout, and turns reader or parse failures into IOException. Generation saves
 * the response as project.zip inside the output directory, extracts it there and then deletes the
 * archive. Usage events are logged after plugin list, documentation and generation requests.
 */
package io.ktor.ide.initializr

import com.google.gson.JsonElement
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.Decompressor
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.createFile
import io.ktor.ide.initializr.json.BuildSystemDependency
import io.ktor.ide.initializr.json.KtorPluginDescriptor
import io.ktor.ide.initializr.json.KtorMigrationUtil
import io.ktor.ide.initializr.json.KtorPluginDocumentation
import io.ktor.ide.initializr.json.KtorPluginSearchResult
import io.ktor.ide.initializr.json.ProjectSettingsTemplate
import io.ktor.ide.initializr.json.SelectedProjectConfiguration
import io.ktor.ide.initializr.json.parseKtorPluginDocumentation
import io.ktor.ide.initializr.json.parseKtorPluginSearchResultList
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_BUILDSYSTEM_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_ENGINE_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_EVENT_DOCUMENTATION_REQUESTED
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_EVENT_FEATURES_REQUESTED
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_EVENT_PROJECT_GENERATED
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_FEATURES_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_KTORVERSION_FIELD
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.nio.file.Paths
import javax.swing.SwingUtilities

class KtorGeneratorWebAPIImpl : KtorGeneratorWebAPI {
    override fun getSettingsTemplate(): ProjectSettingsTemplate? = parseJsonResponseFrom(PROJECT_SETTINGS_PATH, ProjectSettingsTemplateParser)

    /**
     * The features-requested event is logged before orEmpty, so it fires even when the parse
     * returns null; callers then get an empty list.
     */
    override fun getPluginsList(ktorVersion: String): List<KtorPluginSearchResult> =
        parseJsonResponseFrom(pluginsListPath(ktorVersion), ::parseKtorPluginSearchResultList)
            .also { KTOR_FUS_EVENT_FEATURES_REQUESTED.log() }.orEmpty()

    override fun getPluginDocumentation(pluginId: String, pluginVersion: String): KtorPluginDocumentation? {
        return parseJsonResponseFrom(featureDocumentationPath(pluginId, pluginVersion), ::parseKtorPluginDocumentation)
            .also { KTOR_FUS_EVENT_DOCUMENTATION_REQUESTED.log(pluginId, pluginVersion) }
    }

    /**
     * The whole body is read as text and decoded with ignoreUnknownKeys, so extra fields sent by
     * the service do not fail decoding.
     */
    override fun getLatestMigration(): KtorMigrationUtil? {
        return parseResponseFrom(OBTAIN_MIGRATION_PATH) { json ->
            Json { ignoreUnknownKeys = true }.decodeFromString(KtorMigrationUtil.serializer(), json.readText())
        }
    }

    /**
     * Each descriptor's dependencies list is replaced in place, and the same descriptor objects
     * are returned.
     */
    override fun getPluginDescriptors(ktorVersion: String): List<KtorPluginDescriptor> =
        parseResponseFrom(pluginDescriptorsPath(ktorVersion)) { json ->
            Json { ignoreUnknownKeys = true }.decodeFromString(ListSerializer(KtorPluginDescriptor.serializer()), json.readText())
        }
        ?.map { descriptor ->
            // Resolve the "$ktor_version" placeholder to the requested Ktor version
            descriptor.dependencies = descriptor.dependencies.map {
                // An explicit versionValue takes priority; only without it is the placeholder
                // checked, and any other version string is copied unchanged.
                when {
                    it.versionValue != null -> BuildSystemDependency(it.group, it.artifact, it.versionValue)
                    // The backslash escapes the dollar sign, so this compares against the literal
                    // placeholder text rather than a Kotlin string template.
                    it.version == "\$ktor_version" -> BuildSystemDependency(
                        it.group,
                        it.artifact,
                        ktorVersion
                    )

                    else -> BuildSystemDependency(it.group, it.artifact, it.version)
                }
            }
            descriptor
        }
            .orEmpty()

    /**
     * The configuration is sent as a JSON body, and the response is expected to be a zip archive
     * written under outputLocation.
     */
    override fun postGenerateProject(projectConfiguration: SelectedProjectConfiguration, outputLocation: File, indicator: ProgressIndicator) {
        HttpRequests.post("$KTOR_STARTER_URL/$GEN_PROJECT_PATH", "application/json")
            .userAgent(USER_AGENT)
            .connectTimeout(CONNECT_TIMEOUT)
            .connect { request ->
                request.write(projectConfiguration.toJson().toString())

                val outputDirPath = Paths.get(outputLocation.path)
                // The archive lives inside the target directory, so it sits beside the extracted
                // files until it is deleted below.
                val outputFilePath = outputDirPath.resolve("project.zip")
                val outputZipFile = outputFilePath.createFile().toFile()

                // A failed download is reported but not rethrown; its partial file is removed and
                // nothing is unpacked.
                try {
                    request.saveToFile(outputZipFile, indicator)
                } catch (e: Exception) {
                    // invokeLater moves the dialog onto the Swing event thread, because this block
                    // can run on the thread that owns the progress indicator.
                    SwingUtilities.invokeLater {
                        Messages.showErrorDialog(
                            e.message,
                            KtorStarterBundle.message("ktor.failed.to.generate.project")
                        )
                    }
                    outputZipFile.delete()
                    return@connect
                }

                outputLocation.mkdirs()
                // The archive is removed after extraction, also when the extraction fails.
                try {
                    unzipSubfolder(outputZipFile, outputLocation)
                } finally {
                    outputZipFile.delete()
                }

                // Statistics are logged only after download and extraction both finish; an
                // extraction exception propagates past this point.
                KTOR_FUS_EVENT_PROJECT_GENERATED.log(
                    EventPair(KTOR_FUS_ENGINE_FIELD, projectConfiguration.settings.engine),
                    EventPair(KTOR_FUS_BUILDSYSTEM_FIELD, projectConfiguration.settings.buildSystemType),
                    EventPair(KTOR_FUS_KTORVERSION_FIELD, projectConfiguration.settings.ktorVersion),
                    EventPair(KTOR_FUS_FEATURES_FIELD, projectConfiguration.featureIds)
                )
            }
    }

    private fun unzipSubfolder(tempZipFile: File, contentEntryDir: File) {
        // Every entry of the archive is extracted directly into contentEntryDir.
        Decompressor.Zip(tempZipFile).extract(contentEntryDir)
    }

    private class UnexpectedArchiveStructureException(message: String) : Exception(message)

    /**
     * JsonResponseParser adapts a parser that takes a JsonElement into one that takes the response
     * reader.
     */
    private fun <T> parseJsonResponseFrom(path: String, parse: (JsonElement) -> T): T? =
        parseResponseFrom(path, JsonResponseParser(parse))

    private fun <T> parseResponseFrom(path: String, parse: (BufferedReader) -> T): T? {
        /**
         * connect gets null as its default value, which is why callers see a nullable result and
         * fall back with orEmpty.
         */
        return HttpRequests.request(KTOR_STARTER_URL + path)
            .userAgent(USER_AGENT).connectTimeout(CONNECT_TIMEOUT).isReadResponseOnError(true).connect({ request ->
                val reader: BufferedReader =
                    try {
                        request.reader
                    } catch (e: IOException) {
                        LOG.info("IOException loading JSON response from ${request.url}", e)
                        // The new message is built by HttpRequests from the request and the cause,
                        // so the caller sees status details rather than only the low-level error.
                        throw IOException(HttpRequests.createErrorMessage(e, request, false), e)
                    }

                try {
                    parse(reader)
                } catch (e: Throwable) {
                    LOG.info("Error processing JSON response from ${request.url}", e)
                    throw IOException("Error parsing JSON response", e)
                }
            }, null, null)
    }

    companion object {
        val PROJECT_SETTINGS_PATH = "/project/settings"
        val GEN_PROJECT_PATH = "/project/generate"
        val OBTAIN_MIGRATION_PATH = "/migrations"

        fun pluginsListPath(ktorVersion: String) = "/features/$ktorVersion"
        fun pluginDescriptorsPath(ktorVersion: String) = "/descriptors/$ktorVersion"
        fun featureDocumentationPath(featureId: String, featureVersion: String) = "/feature/$featureId/$featureVersion/documentation"

        /**
         * A getter rather than a stored value, so the registry is read on every access and a
         * changed service URL applies to the next request.
         */
        val KTOR_STARTER_URL: String
            get() = Registry.stringValue("ktor.generator.service.url")
        val LOG = Logger.getInstance(KtorGeneratorWebAPIImpl::class.java)

        /**
         * Built once from the IDE's full product name and full version, and sent with every
         * request.
         */
        val USER_AGENT = "${ApplicationNamesInfo.getInstance().fullProductName}/${ApplicationInfo.getInstance().fullVersion}"
        /**
         * HttpRequests takes this timeout in milliseconds, so connecting gives up after ten
         * seconds.
         */
        val CONNECT_TIMEOUT = 10_000
    }
}
