/*
 * Declares the project-level settings contract: two flags plus a migration level, where each level
 * decides by itself which Ktor versions it accepts. Callers get the implementation through
 * getInstance, which looks it up as a project service.
 */
package io.ktor.initializr.intellij.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.ktor.ide.utils.KtorVersionModel
import io.ktor.ide.utils.KtorVersionSuffix
import io.ktor.initializr.intellij.KtorStarterBundle

abstract class KtorSettings : Disposable {
    abstract var isAutoCreateRunConfiguration: Boolean
    abstract var autoAddImports: Boolean
    abstract var migrationLevel: MigrationLevel

    /**
     * Each constant carries a localized label and its own accepts rule. STABLE takes only release
     * suffixes, BETA also takes beta, EAP takes every version, and NONE rejects all.
     */
    enum class MigrationLevel(val message: String) {
        STABLE(KtorStarterBundle.message("migration.level.stable")) {
            override fun accepts(version: KtorVersionModel): Boolean {
                return version.suffix.kind == KtorVersionSuffix.Kind.Release
            }
        },
        BETA(KtorStarterBundle.message("migration.level.beta")) {
            override fun accepts(version: KtorVersionModel): Boolean {
                return version.suffix.kind == KtorVersionSuffix.Kind.Release ||
                    version.suffix.kind == KtorVersionSuffix.Kind.BETA
            }
        },
        EAP(KtorStarterBundle.message("migration.level.eap")) {
            override fun accepts(version: KtorVersionModel) = true
        },
        NONE(KtorStarterBundle.message("migration.level.none")) {
            override fun accepts(version: KtorVersionModel) = false
        };

        abstract fun accepts(version: KtorVersionModel): Boolean
    }

    companion object {
        /**
         * File name of the persistent storage, referenced by the implementation's Storage
         * annotation.
         */
        const val KTOR_SETTINGS_STORAGE = "ktor.xml"

        /**
         * Looks up the service registered for this abstract type in the given project.
         */
        fun getInstance(project: Project): KtorSettings = project.getService(KtorSettings::class.java)
    }
}
