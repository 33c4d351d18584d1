// Stand-in for Gradle's extensions of a project.
package org.gradle.api.plugins;

public interface ExtensionContainer {
    <T> T findByType(Class<T> type);
}
