// Stand-in for the IDE's build-system-neutral coordinates of a dependency: group, artifact and version.
package com.intellij.buildsystem.model.unified;

public class UnifiedCoordinates {
    private final String groupId;
    private final String artifactId;
    private final String version;

    public UnifiedCoordinates(String groupId, String artifactId, String version) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }
}
