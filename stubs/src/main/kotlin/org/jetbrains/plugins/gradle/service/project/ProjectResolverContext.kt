// Stand-in for the IDE's context of a Gradle import: the extra models that Gradle built for each module.
package org.jetbrains.plugins.gradle.service.project

import org.gradle.tooling.model.idea.IdeaModule

class ProjectResolverContext {
    private val models = mutableMapOf<IdeaModule, MutableList<Any>>()

    /** Hands on a model that Gradle built for [module]. */
    fun putExtraProject(module: IdeaModule, model: Any) {
        models.getOrPut(module) { mutableListOf() } += model
    }

    /** The model of [modelClass] built for [module]; null if none. */
    fun <T> getExtraProject(module: IdeaModule, modelClass: Class<T>): T? = models[module]?.firstOrNull { modelClass.isInstance(it) }?.let(modelClass::cast)
}
