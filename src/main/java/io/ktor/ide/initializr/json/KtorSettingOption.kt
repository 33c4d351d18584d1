package io.ktor.ide.initializr.json

/**
 * One choice of a project setting, told apart by its id.
 */
interface KtorSettingOption {
    val id: String
}
