/*
 * Adds a checkbox to the auto-import options page that shows and edits the project's
 * autoAddImports setting, logging each value written through it to the usage statistics collector
 * before storing it.
 */
package io.ktor.ide.settings

import com.intellij.application.options.editor.AutoImportOptionsProvider
import com.intellij.openapi.options.ConfigurableBuilder
import com.intellij.openapi.project.Project

import io.ktor.ide.KtorFusCollectors.KTOR_FUS_SETTINGS_ADD_AUTO_IMPORTS
import io.ktor.ide.KtorStarterBundle

class KtorCodeInsightWorkspaceSettingsProvider(project: Project) : ConfigurableBuilder(KtorStarterBundle.message("ktor.name")), AutoImportOptionsProvider {
    init {
        checkBox(KtorStarterBundle.message("add.imports.automatically"),
            KtorSettings.getInstance(project)::autoAddImports) {
            KTOR_FUS_SETTINGS_ADD_AUTO_IMPORTS.log(it)
            KtorSettings.getInstance(project).autoAddImports = it
        }
    }
}
