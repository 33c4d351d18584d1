// Stand-in for the IDE's SDK: a named SDK with its home folder.
package com.intellij.openapi.projectRoots;

public class Sdk {
    private final String name;
    private final String homePath;

    public Sdk(String name, String homePath) {
        this.name = name;
        this.homePath = homePath;
    }

    public String getHomePath() {
        return homePath;
    }

    @Override
    public String toString() {
        return name + " (" + homePath + ")";
    }
}
