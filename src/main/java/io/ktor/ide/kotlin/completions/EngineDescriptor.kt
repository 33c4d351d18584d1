/*
 * Describes one server engine by artifact name, imports and optional configuration text, and
 * builds its Gradle-style dependency from the Ktor version in use.
 */
package io.ktor.ide.kotlin.completions

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.module.Module
import io.ktor.ide.detectMaxKtorVersion
import io.ktor.ide.plugins.add.KtorPluginsService

internal data class EngineDescriptor(
    val name : String,
    val imports: List<String>,
    val dependency: String,
    val configuration: String = ""
) {
    /**
     * Uses the module's highest detected Ktor version, or else the newest version
     * `KtorPluginsService` knows. The version is null if neither is found.
     */
    fun unifiedDependency(module: Module): UnifiedDependency {
        val moduleMaxVersion = detectMaxKtorVersion(module)?.toString()
            ?: KtorPluginsService.getMaxAvailableKtorVersion()?.toString()
        return UnifiedDependency("io.ktor", dependency, moduleMaxVersion, "implementation")
    }
}
