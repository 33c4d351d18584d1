// Stand-in for Gradle's application setup of a project.
package org.gradle.api.plugins;

import org.gradle.api.provider.Property;

public interface JavaApplication {
    Property<String> getMainClass();
}
