// Stand-in for the IDE's marker of what may run while indexing.
package com.intellij.openapi.project;

public interface DumbAware {
}
