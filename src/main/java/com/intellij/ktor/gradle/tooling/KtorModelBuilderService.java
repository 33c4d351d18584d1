package com.intellij.ktor.gradle.tooling;

import org.gradle.api.Project;
import org.gradle.api.plugins.JavaApplication;
import org.jetbrains.plugins.gradle.tooling.ModelBuilderService;

/**
 * Runs inside Gradle: builds the {@link KtorApplicationGradleModel} of a project from its application setup.
 * Registered for service loading in META-INF/services.
 */
public class KtorModelBuilderService implements ModelBuilderService {
    @Override
    public boolean canBuild(String modelName) {
        return KtorApplicationGradleModel.class.getName().equals(modelName);
    }

    @Override
    public Object buildAll(String modelName, Project project) {
        JavaApplication application = project.getExtensions().findByType(JavaApplication.class);
        // A project without the application setup has no Ktor model.
        if (application == null) return null;
        return new KtorApplicationGradleModel(application.getMainClass().getOrNull());
    }
}
