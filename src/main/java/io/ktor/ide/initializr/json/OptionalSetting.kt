/*
 * Pairs a list of choices with the id of the default one, which defaultOption finds by matching
 * ids.
 */
package io.ktor.ide.initializr.json

/**
 * defaultId must equal some option's id, or defaultOption throws NoSuchElementException; on
 * duplicate ids the first one wins.
 */
data class OptionalSetting<T : KtorSettingOption>(val options: List<T>, val defaultId: String) {
    data class Option(val id: String, val name: String, val tooltip: String? = null)
}

/**
 * The option whose id is defaultId.
 */
fun <T : KtorSettingOption> OptionalSetting<T>.defaultOption(): T = options.first { it.id == defaultId }
