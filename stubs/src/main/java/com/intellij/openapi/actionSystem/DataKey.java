// Stand-in for the IDE's typed key of a data context.
package com.intellij.openapi.actionSystem;

public class DataKey<T> {
    private final String name;

    DataKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext dataContext) {
        return (T) dataContext.getData(name);
    }
}
