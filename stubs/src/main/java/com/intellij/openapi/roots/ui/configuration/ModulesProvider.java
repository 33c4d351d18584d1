// Stand-in for the IDE's provider of a project's modules to the wizard: a type only, as the plugin only passes it on.
package com.intellij.openapi.roots.ui.configuration;

public interface ModulesProvider {
}
