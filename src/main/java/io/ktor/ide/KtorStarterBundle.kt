/*
 * Loads the plugin's message bundle once, on first use, and formats each entry with MessageFormat,
 * filling its numbered placeholders from the parameters given.
 */
package io.ktor.ide

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle

private const val BUNDLE = "messages.KtorStarterBundle"

/**
 * The plugin's messages, read from `messages/KtorStarterBundle.properties`.
 */
object KtorStarterBundle {
    /**
     * Locale.ROOT reads the base properties file whatever the JVM's default locale, and a key that
     * is not there makes getString throw.
     */
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, KtorStarterBundle::class.java.classLoader) }

    @Nls
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
        MessageFormat.format(bundle.getString(key), *params)
}
