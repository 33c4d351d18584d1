/*
 * Holds the text, imports and dependency used to insert a Ktor `HttpClient` declaration into
 * Kotlin code.
 */
package io.ktor.ide.kotlin.completions

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.module.Module
import io.ktor.ide.detectMaxKtorVersion
import io.ktor.ide.plugins.add.KtorPluginsService

private const val KTOR_KEYWORD = "ktor"
private const val KTOR_CLIENT_MACRO = "ktor-client"

internal val CLIENT_TEMPLATE = "val client = HttpClient()"

private const val HTTP_CLIENT_CALL = "HttpClient"
private const val HTTP_CLIENT_CALL_FQNAME = "io.ktor.client.HttpClient"
internal val CLIENT_IMPORTS = listOf(
    "io.ktor.client.*"
)

/**
 * Resolves the version the same way as `EngineDescriptor.unifiedDependency`, from the module first
 * and then `KtorPluginsService`. It returns only the `ktor-client-core-jvm` artifact, in the
 * `implementation` configuration.
 */
internal fun clientDependencies(module: Module): List<UnifiedDependency> {
    val moduleMaxVersion = detectMaxKtorVersion(module)?.toString()
        ?: KtorPluginsService.getMaxAvailableKtorVersion()?.toString()

    return listOf(
        UnifiedDependency("io.ktor", "ktor-client-core-jvm", moduleMaxVersion, "implementation")
    )
}
