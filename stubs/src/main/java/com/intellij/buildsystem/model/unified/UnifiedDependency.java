// Stand-in for the IDE's build-system-neutral dependency: coordinates and the configuration (scope) they are declared in.
package com.intellij.buildsystem.model.unified;

public class UnifiedDependency {
    private final UnifiedCoordinates coordinates;
    private final String scope;

    public UnifiedDependency(UnifiedCoordinates coordinates, String scope) {
        this.coordinates = coordinates;
        this.scope = scope;
    }

    public UnifiedDependency(String groupId, String artifactId, String version, String scope) {
        this(new UnifiedCoordinates(groupId, artifactId, version), scope);
    }

    public UnifiedCoordinates getCoordinates() {
        return coordinates;
    }

    public String getScope() {
        return scope;
    }
}
