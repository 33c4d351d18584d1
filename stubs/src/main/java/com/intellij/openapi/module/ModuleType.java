// Stand-in for the IDE's module type: its id.
package com.intellij.openapi.module;

public class ModuleType<T> {
    private final String id;

    public ModuleType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
