/*
 * Matches config text to Ktor keys by exact, case-sensitive comparison of whole key names, with
 * prefix matching for completion; no key binds to a sub-property, so bindsToKeyProperty always
 * returns null.
 */
package io.ktor.ide.configurations.meta.key

import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKeyManager

internal object KtorConfigKeyNameBinder : MetaConfigKeyManager.ConfigKeyNameBinder {

    override fun bindsTo(key: MetaConfigKey, configKeyText: String): Boolean {
        return key.name == configKeyText
    }

    /**
     * A blank prefix matches every key name.
     */
    override fun matchesPrefix(key: MetaConfigKey, prefixText: String): Boolean {
        return key.name.startsWith(prefixText)
    }

    override fun matchesPart(keyPart: String, text: String): Boolean {
        return keyPart == text
    }

    override fun bindsToKeyProperty(key: MetaConfigKey, keyProperty: String?, configKeyText: String): String? {
        return null
    }
}
