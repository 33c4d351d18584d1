/*
 * Extends Gradle project resolution to fetch a KtorApplicationGradleModel for each module and
 * record its main class name on the module's data node. KtorGradleProjectDataService reads the
 * recorded value after a successful import. The Order value sets this extension's position among
 * the resolver extensions.
 */
package io.ktor.ide.run.gradle

import com.intellij.ktor.gradle.tooling.KtorApplicationGradleModel
import com.intellij.ktor.gradle.tooling.KtorModelBuilderService
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.util.Order

import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.plugins.gradle.service.project.AbstractProjectResolverExtension

@Order(1000)
class KtorGradleProjectResolverExtension : AbstractProjectResolverExtension() {

    override fun getExtraProjectModelClasses() = setOf(KtorApplicationGradleModel::class.java)
    override fun getToolingExtensionsClasses() = setOf(KtorModelBuilderService::class.java)

    override fun populateModuleExtraModels(gradleModule: IdeaModule, ideModule: DataNode<ModuleData>) {
        val model = resolverCtx.getExtraProject(gradleModule, KtorApplicationGradleModel::class.java)
        // When no model is returned, null is stored, so the data service finds no name and skips
        // the module.
        ideModule.putCopyableUserData(KTOR_MAIN_CLASS_NAME_KEY, model?.mainClassName)
        super.populateModuleExtraModels(gradleModule, ideModule)
    }
}
