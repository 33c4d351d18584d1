// Stand-in for the IDE's library: one `group:artifact:version` coordinate written in a module's build file.
package com.intellij.openapi.roots.libraries;

public class Library {
    private final String name;

    public Library(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Library && ((Library) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
