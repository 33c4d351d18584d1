// Stand-in for the IDE's dependency as a build file declares it.
package com.intellij.buildsystem.model;

import com.intellij.buildsystem.model.unified.UnifiedCoordinates;
import com.intellij.buildsystem.model.unified.UnifiedDependency;

public class DeclaredDependency {
    private final UnifiedDependency unifiedDependency;

    public DeclaredDependency(UnifiedDependency unifiedDependency) {
        this.unifiedDependency = unifiedDependency;
    }

    public UnifiedDependency getUnifiedDependency() {
        return unifiedDependency;
    }

    public UnifiedCoordinates getCoordinates() {
        return unifiedDependency.getCoordinates();
    }
}
