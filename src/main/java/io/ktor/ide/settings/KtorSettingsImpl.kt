/*
 * Persists the project's Ktor settings: the platform saves the object that getState returns to the
 * storage file and, when reading, hands a deserialized copy to loadState.
 */
package io.ktor.ide.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "KtorOptions", storages = [Storage(KtorSettings.KTOR_SETTINGS_STORAGE)])
class KtorSettingsImpl : KtorSettings(), PersistentStateComponent<KtorSettingsImpl> {
    override var isAutoCreateRunConfiguration: Boolean = false
    override var autoAddImports: Boolean = true

    @Deprecated("No longer used")
    override var migrationLevel: MigrationLevel = MigrationLevel.STABLE

    @Deprecated("No longer used")
    override var updateOpenAPI: Boolean = false

    override fun getState(): KtorSettingsImpl = this

    override fun loadState(state: KtorSettingsImpl) {
        // Copies fields onto this instance rather than replacing it, since getState always returns
        // this.
        XmlSerializerUtil.copyBean(state, this)
    }

    override fun dispose() {}
}
