// Stand-in for the IDE's extension of a Gradle import, registered as projectResolve: the models it asks Gradle
// for, the classes it ships into Gradle, and its part in making module nodes.
package org.jetbrains.plugins.gradle.service.project;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import org.gradle.tooling.model.idea.IdeaModule;

import java.util.Set;

public abstract class AbstractProjectResolverExtension {
    protected ProjectResolverContext resolverCtx;

    public void setProjectResolverContext(ProjectResolverContext resolverCtx) {
        this.resolverCtx = resolverCtx;
    }

    public Set<Class<?>> getExtraProjectModelClasses() {
        return Set.of();
    }

    public Set<Class<?>> getToolingExtensionsClasses() {
        return Set.of();
    }

    public void populateModuleExtraModels(IdeaModule gradleModule, DataNode<ModuleData> ideModule) {
    }
}
