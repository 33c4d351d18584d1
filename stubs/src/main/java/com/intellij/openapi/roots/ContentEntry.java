// Stand-in for the IDE's content root of a module: its folder.
package com.intellij.openapi.roots;

public class ContentEntry {
    private final String path;

    public ContentEntry(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
