// Stand-in for the IDE's Maven coordinates of a library.
package com.intellij.java.library;

/**
 * Holds a library's group, artifact and version, set once.
 */
public class MavenCoordinates {
    private final String groupId;
    private final String artifactId;
    private final String version;

    public MavenCoordinates(String groupId, String artifactId, String version) {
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
