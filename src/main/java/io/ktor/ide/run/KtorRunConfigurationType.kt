/*
 * Defines the "Ktor" run configuration type, whose single factory creates KtorRunConfiguration
 * objects, and a lookup for the platform's registered instance of this type.
 */
package io.ktor.ide.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.project.Project
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons

/**
 * The "Ktor" run configuration type; its one factory makes [KtorRunConfiguration]s.
 */
class KtorRunConfigurationType : ConfigurationType {
    /**
     * The factory is bound to this type instance, so every configuration it creates reports this
     * type.
     */
    private val factory = object : ConfigurationFactory(this) {
        override fun createConfiguration(project: Project, name: String) = KtorRunConfiguration(project, this, name)
    }

    /**
     * Stored run configurations refer to their type by this ID, so the ID must stay stable.
     */
    override fun getId() = "KtorApplicationConfigurationType"

    override fun getDisplayName() = KtorStarterBundle.message("ktor.name")

    override fun getIcon() = KtorStarterIcons.Ktor

    override fun getDefaultConfigurationFactory() = factory
}

/**
 * The instance registered as a run configuration type in plugin.xml.
 */
fun ktorRunConfigurationType(): KtorRunConfigurationType =
    ConfigurationTypeUtil.findConfigurationType(KtorRunConfigurationType::class.java)
