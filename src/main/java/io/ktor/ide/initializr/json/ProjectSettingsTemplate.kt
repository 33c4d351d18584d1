package io.ktor.ide.initializr.json

/**
 * The project settings the generator service offers, with their defaults.
 */
data class ProjectSettingsTemplate(
    val name: TextSetting,
    val companyWebsite: TextSetting,
    val buildSystem: OptionalSetting<KtorBuildSystem>,
    val ktorVersion: OptionalSetting<KtorVersion>,
    val engine: OptionalSetting<KtorEngine>,
    val configuration: OptionalSetting<KtorConfiguration>
)
