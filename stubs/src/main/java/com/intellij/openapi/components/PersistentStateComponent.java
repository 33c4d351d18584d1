// Stand-in for the IDE's component with persistent state; here the state stays in memory.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
