package com.intellij.ktor.gradle.tooling;

import java.io.Serializable;

/**
 * What Gradle tells of a Ktor application: the main class its application setup declares, or null.
 */
public class KtorApplicationGradleModel implements Serializable {
    private final String mainClassName;

    public KtorApplicationGradleModel(String mainClassName) {
        this.mainClassName = mainClassName;
    }

    public String getMainClassName() {
        return mainClassName;
    }
}
