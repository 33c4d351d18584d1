package io.ktor.ide.run

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * Creates Ktor run configurations for main classes that a build import declares.
 */
class KtorRunConfigurationService(private val project: Project) {
    fun createRunConfiguration(module: Module, mainClassName: String) {
        createRunConfiguration(module) { mainClassName }
    }

    /**
     * The name is computed under a read action; a null name creates nothing.
     */
    fun createRunConfiguration(module: Module, mainClassName: (Project) -> String?) {
        val name = ReadAction.compute<String?, Throwable> { mainClassName(project) } ?: return
        KtorRunConfigUtil.createKtorRunConfigurationForClass(module, name)
    }

    companion object {
        fun getInstance(project: Project): KtorRunConfigurationService =
            project.getService(KtorRunConfigurationService::class.java)
    }
}
