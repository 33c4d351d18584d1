package io.ktor.initializr.intellij.options

import com.intellij.openapi.options.ConfigurableBase
import com.intellij.openapi.project.Project

import io.ktor.initializr.intellij.KtorStarterBundle

/**
 * Settings page with id "ktor"; edits go to a KtorSettingsUI and are applied to the project's
 * KtorSettings service.
 */
class KtorConfigurable(private val project: Project) : ConfigurableBase<KtorSettingsUI, KtorSettings>(
    "ktor",
    KtorStarterBundle.message("ktor.name"),
    null
) {
    override fun getSettings(): KtorSettings {
        return KtorSettings.getInstance(project)
    }

    /**
     * A new UI is built per call; its values start at defaults until reset copies the stored
     * settings in.
     */
    override fun createUi(): KtorSettingsUI {
        return KtorSettingsUI(project)
    }
}
