/*
 * Provides the project settings page for two options: automatic run configuration creation and the
 * migration level. The page object is both the configurable and its UI. Its two graph properties
 * hold the edited values, and the lazily built panel binds to them. Reset copies stored values
 * into the properties, isModified compares the properties with storage, and apply writes them
 * back. The settings are fetched from the project service each time getSettings is called.
 */
package io.ktor.ide.settings

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.GraphPropertyImpl.Companion.graphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.options.ConfigurableBase
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

import io.ktor.ide.KtorFusCollectors.KTOR_FUS_SETTINGS_AUTO_CREATE_RUN_CONFIGURATIONS
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.initializr.settings.createSelector

import javax.swing.JComponent

/**
 * Settings page with id "ktor"; it is its own UI: edits go to its properties and are applied to
 * the project's KtorSettings service.
 */
class KtorConfigurable(private val project: Project) : ConfigurableBase<KtorConfigurable, KtorSettings>(
    "ktor",
    KtorStarterBundle.message("ktor.name"),
    null
), ConfigurableUi<KtorSettings> {
    /**
     * Owns both properties below, so the panel's bindings see each change made to them.
     */
    private val propertyGraph = PropertyGraph()
    internal val autoCreateRunConfigurationProperty: GraphProperty<Boolean> = propertyGraph.graphProperty { false }
    /**
     * Initial value STABLE matches the KtorSettingsImpl default; reset overwrites it with stored
     * settings.
     */
    internal val migrationLevelProperty: GraphProperty<KtorSettings.MigrationLevel> = propertyGraph.graphProperty { KtorSettings.MigrationLevel.STABLE }

    /**
     * Built on the first getComponent call, after both properties are initialized, so the checkbox
     * and selector bind to their current values.
     */
    private val panel: JComponent by lazy {
        panel {
            row {
                checkBox(KtorStarterBundle.message("create.run.configuration.automatically"))
                    .bindSelected(autoCreateRunConfigurationProperty)
            }.bottomGap(BottomGap.SMALL)
            // Offers every MigrationLevel constant in declaration order, each labeled by its
            // message text.
            createSelector(KtorStarterBundle.message("label.migration.level"),
                KtorSettings.MigrationLevel.values().toList(),
                migrationLevelProperty,
                { it.message })
        }
    }

    override fun getSettings(): KtorSettings {
        return KtorSettings.getInstance(project)
    }

    /**
     * The page's values start at defaults until reset copies the stored settings in.
     */
    override fun createUi(): KtorConfigurable {
        return this
    }

    /**
     * Sets both properties, and the panel's bindings then show these values, so the page matches
     * storage.
     */
    override fun reset(settings: KtorSettings) {
        autoCreateRunConfigurationProperty.set(settings.isAutoCreateRunConfiguration)
        migrationLevelProperty.set(settings.migrationLevel)
    }

    /**
     * True when either property differs from storage; for example, a checked box against a stored
     * false returns true even if the level is unchanged.
     */
    override fun isModified(settings: KtorSettings): Boolean {
        return autoCreateRunConfigurationProperty.get() != settings.isAutoCreateRunConfiguration ||
                migrationLevelProperty.get() != settings.migrationLevel
    }

    @Throws(ConfigurationException::class)
    override fun apply(settings: KtorSettings) {
        val newAutoCreateRunConfiguration = autoCreateRunConfigurationProperty.get()
        // Logs and writes the run configuration flag only when it changed, so an apply that leaves
        // the flag unchanged records no event.
        if (settings.isAutoCreateRunConfiguration != newAutoCreateRunConfiguration) {
            KTOR_FUS_SETTINGS_AUTO_CREATE_RUN_CONFIGURATIONS.log(newAutoCreateRunConfiguration)
            settings.isAutoCreateRunConfiguration = newAutoCreateRunConfiguration
        }
        // The migration level is written on every apply, with no change check and no logging.
        settings.migrationLevel = migrationLevelProperty.get()
    }

    override fun getComponent(): JComponent = panel
}
