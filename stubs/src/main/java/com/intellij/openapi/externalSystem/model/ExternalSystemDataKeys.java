// Stand-in for the IDE's build-import keys of a project: only what the plugin sets.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.util.Key;

public final class ExternalSystemDataKeys {
    public static final Key<Boolean> NEWLY_CREATED_PROJECT = new Key<>("NEWLY_CREATED_PROJECT");
    public static final Key<Boolean> NEWLY_IMPORTED_PROJECT = new Key<>("NEWLY_IMPORTED_PROJECT");
}
