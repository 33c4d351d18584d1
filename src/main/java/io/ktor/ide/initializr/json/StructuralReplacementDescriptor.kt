package io.ktor.ide.initializr.json

import com.intellij.structuralsearch.plugin.ui.Configuration
import com.intellij.structuralsearch.plugin.ui.ConfigurationUtil
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses these property names as the JSON keys.
 */
@Serializable
data class StructuralReplacementDescriptor(
    val shortDescription: String,
    val template: String,
) {
    /** The search and replace options that [template], a configuration in XML, holds; not serialised. */
    val configuration: Configuration get() = ConfigurationUtil.fromXml(template)
}
