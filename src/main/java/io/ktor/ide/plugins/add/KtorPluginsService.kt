/*
 * Keeps what the Ktor project generator service offers: its Ktor versions and, per version, the
 * descriptors of its plugins. Both are fetched on first use and again by checkForUpdates; a failing
 * service (the client answers it with nothing) leaves nothing cached, so the next call asks again.
 */
package io.ktor.ide.plugins.add

import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import io.ktor.ide.detectMaxKtorVersion
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.ide.initializr.json.KtorPluginDescriptor
import io.ktor.ide.initializr.json.PluginTarget
import io.ktor.ide.settings.KtorSettings
import io.ktor.ide.utils.KtorVersionModel
import io.ktor.ide.utils.KtorVersionSuffix
import java.util.concurrent.ConcurrentHashMap

/** The plugins installed into a server application and those installed into an HTTP client. */
data class KtorPlugins(
    val server: List<KtorPluginDescriptor> = emptyList(),
    val client: List<KtorPluginDescriptor> = emptyList()
)

@Service
class KtorPluginsService {
    private val generatorApi = KtorGeneratorWebAPIImpl()

    @Volatile
    private var ktorVersions: List<KtorVersionModel>? = null
    private val descriptors = ConcurrentHashMap<String, List<KtorPluginDescriptor>>()

    /** Fetches the Ktor versions anew and drops the descriptors, which are fetched again on their next use. */
    fun checkForUpdates() {
        descriptors.clear()
        ktorVersions = fetchKtorVersions()
    }

    /** The settings template's Ktor version titles that parse as versions. */
    private fun fetchKtorVersions(): List<KtorVersionModel>? =
        generatorApi.getSettingsTemplate()?.ktorVersion?.options?.mapNotNull { KtorVersionModel.parseVersion(it.title) }

    private fun getKtorVersions(): List<KtorVersionModel> =
        ktorVersions ?: fetchKtorVersions()?.also { ktorVersions = it }.orEmpty()

    fun getMaxAvailableKtorVersion(): KtorVersionModel? = getKtorVersions().maxOrNull()

    /** The highest version that [migrationLevel] accepts: a release for STABLE, none for NONE. */
    fun getMaxAvailableKtorVersion(migrationLevel: KtorSettings.MigrationLevel): KtorVersionModel? = when (migrationLevel) {
        KtorSettings.MigrationLevel.STABLE -> getKtorVersions().filter { it.suffix.kind == KtorVersionSuffix.Kind.Release }.maxOrNull()
        KtorSettings.MigrationLevel.NONE -> null
    }

    /** The plugins for [ktorVersion]; the client answers a failing service with none, so none is not kept. */
    fun getPluginDescriptors(ktorVersion: String): List<KtorPluginDescriptor> = descriptors[ktorVersion]
        ?: generatorApi.getPluginDescriptors(ktorVersion).takeIf { it.isNotEmpty() }?.also { descriptors[ktorVersion] = it }.orEmpty()

    companion object {
        fun getInstance(): KtorPluginsService = service()

        fun getMaxAvailableKtorVersion(): KtorVersionModel? = getInstance().getMaxAvailableKtorVersion()

        @Suppress("UNUSED_PARAMETER")
        fun getMaxAvailableKtorVersion(project: Project, migrationLevel: KtorSettings.MigrationLevel): KtorVersionModel? =
            getInstance().getMaxAvailableKtorVersion(migrationLevel)
    }
}

/** The plugins for the module's Ktor version, else for the highest version the service offers. */
fun getAllAvailablePlugins(module: Module): KtorPlugins {
    val ktorVersion = detectMaxKtorVersion(module) ?: KtorPluginsService.getMaxAvailableKtorVersion() ?: return KtorPlugins()
    val plugins = KtorPluginsService.getInstance().getPluginDescriptors(ktorVersion.toString())
    return KtorPlugins(plugins.filter { it.target == PluginTarget.SERVER }, plugins.filter { it.target == PluginTarget.CLIENT })
}

/** The available plugins that the module does not hold yet: some of their dependencies are not declared in its build. */
fun getInstallablePlugins(module: Module): KtorPlugins {
    val declared = DependencyModifierService.getInstance(module.project).declaredDependencies(module).map { it.coordinates }
    fun List<KtorPluginDescriptor>.installable() = filter { plugin ->
        plugin.dependencies.any { dependency -> declared.none { it.groupId == dependency.group && it.artifactId == dependency.artifact } }
    }
    val (server, client) = getAllAvailablePlugins(module)
    return KtorPlugins(server.installable(), client.installable())
}
