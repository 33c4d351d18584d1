// Stand-in for the IDE's extension of a Gradle import, registered as projectResolve: the models it asks Gradle
// for, the classes it ships into Gradle, and its part in making module nodes.
package org.jetbrains.plugins.gradle.service.project

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import org.gradle.tooling.model.idea.IdeaModule

abstract class AbstractProjectResolverExtension {
    protected lateinit var resolverCtx: ProjectResolverContext

    fun setProjectResolverContext(context: ProjectResolverContext) {
        resolverCtx = context
    }

    open fun getExtraProjectModelClasses(): Set<Class<*>> = emptySet()

    open fun getToolingExtensionsClasses(): Set<Class<*>> = emptySet()

    open fun populateModuleExtraModels(gradleModule: IdeaModule, ideModule: DataNode<ModuleData>) {}
}
