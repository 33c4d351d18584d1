// Stand-in for the IDE's key of a kind of imported project data (modules, source sets...).
package com.intellij.openapi.externalSystem.model;

public class Key<T> {
    private final String dataType;

    public Key(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return dataType;
    }
}
