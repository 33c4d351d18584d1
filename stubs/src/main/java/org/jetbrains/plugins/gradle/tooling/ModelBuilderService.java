// Stand-in for the Gradle-side builder of an IDE model, loaded as a service inside Gradle (no Gradle runs here).
package org.jetbrains.plugins.gradle.tooling;

import org.gradle.api.Project;

public interface ModelBuilderService {
    boolean canBuild(String modelName);

    Object buildAll(String modelName, Project project);
}
