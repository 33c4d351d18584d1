package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KtorPluginDescriptor(
    @SerialName("id")
    val pluginId: String,
    @SerialName("name")
    val pluginName: String,
    @SerialName("version")
    val pluginVersion: String,
    @SerialName("ktor_version")
    val ktorVersion: String,
    @SerialName("short_description")
    val shortDescription: String,

    val github: String,
    val copyright: String? = null,
    val vendor: KtorVendor,
    val group: String? = null,

    @SerialName("required_feature_ids")
    val requiredFeatures: List<String> = listOf(),

    @SerialName("install_recipe")
    val installRecipe: FeatureInstallRecipe? = null,
    @SerialName("gradle_install")
    val gradleInstall: GradleInstallRecipe? = null,
    @SerialName("maven_install")
    val mavenInstall: MavenInstallRecipe? = null,

    var dependencies: List<BuildSystemDependency> = listOf(),

    @SerialName("test_dependencies")
    val testDependencies: List<BuildSystemDependency> = listOf(),

    /** What the plugin is installed into: a server application or an HTTP client. */
    val target: PluginTarget = PluginTarget.SERVER
) {
    /** The lookup string of the plugin's completion entry: its id, such as `cors`. */
    fun getCompletionName(): String = pluginId

    /** The whole install call, which replaces the typed `install(<name>)`. */
    fun getCompletionInstallBlock(): String? = installRecipe?.installBlock
}
