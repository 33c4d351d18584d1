/*
 * Declares the project-level Ktor settings that callers read through getInstance, which looks up
 * the implementation registered as a project service; two flags are live options and the rest are
 * deprecated.
 */
package io.ktor.ide.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.ktor.ide.KtorStarterBundle

abstract class KtorSettings : Disposable {
    abstract var isAutoCreateRunConfiguration: Boolean
    abstract var autoAddImports: Boolean

    @Deprecated("No longer used")
    abstract var migrationLevel: MigrationLevel

    @Deprecated("No longer used")
    abstract var updateOpenAPI: Boolean

    @Deprecated("No longer used")
    enum class MigrationLevel(val message: String) {
        STABLE(KtorStarterBundle.message("migration.level.stable")),
        NONE(KtorStarterBundle.message("migration.level.none"))
    }

    companion object {
        /**
         * Storage file name that the implementation's State annotation refers to.
         */
        const val KTOR_SETTINGS_STORAGE = "ktor.xml"

        fun getInstance(project: Project): KtorSettings = project.getService(KtorSettings::class.java)
    }
}
