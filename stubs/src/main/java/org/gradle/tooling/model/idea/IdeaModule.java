// Stand-in for Gradle's tooling model of a module, as an import hands it on.
package org.gradle.tooling.model.idea;

public interface IdeaModule {
    String getName();
}
