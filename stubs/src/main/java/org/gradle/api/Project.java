// Stand-in for Gradle's project, as a model builder reads it.
package org.gradle.api;

import org.gradle.api.plugins.ExtensionContainer;

public interface Project {
    ExtensionContainer getExtensions();
}
