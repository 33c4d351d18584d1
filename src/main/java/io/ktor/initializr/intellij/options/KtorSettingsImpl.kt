/*
 * Persists the settings under the name KtorOptions in ktor.xml. The component is its own state:
 * getState hands the platform this object, and loadState copies the properties of a deserialized
 * instance onto it.
 */
package io.ktor.initializr.intellij.options

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "KtorOptions", storages = [
    Storage(KtorSettings.KTOR_SETTINGS_STORAGE)
])
class KtorSettingsImpl : KtorSettings(), PersistentStateComponent<KtorSettingsImpl> {
    override var isAutoCreateRunConfiguration: Boolean = false
    override var autoAddImports: Boolean = true
    /**
     * Default that stays in effect until loadState copies stored values in.
     */
    override var migrationLevel: MigrationLevel = MigrationLevel.EAP

    override fun getState(): KtorSettingsImpl = this

    override fun loadState(state: KtorSettingsImpl) {
        XmlSerializerUtil.copyBean(state, this)
    }

    override fun dispose() {
    }
}
