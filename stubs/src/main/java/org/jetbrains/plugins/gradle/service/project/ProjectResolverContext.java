// Stand-in for the IDE's context of a Gradle import: the extra models that Gradle built for each module.
package org.jetbrains.plugins.gradle.service.project;

import org.gradle.tooling.model.idea.IdeaModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectResolverContext {
    private final Map<IdeaModule, List<Object>> models = new HashMap<>();

    /** Hands on a model that Gradle built for [module]. */
    public void putExtraProject(IdeaModule module, Object model) {
        models.computeIfAbsent(module, m -> new ArrayList<>()).add(model);
    }

    /** The model of [modelClass] built for [module]; null if none. */
    public <T> T getExtraProject(IdeaModule module, Class<T> modelClass) {
        for (Object model : models.getOrDefault(module, List.of())) {
            if (modelClass.isInstance(model)) return modelClass.cast(model);
        }
        return null;
    }
}
