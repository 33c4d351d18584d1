// Stand-in for the IDE's node of imported project data: its key, data and child nodes, with user data that is
// copied along with the node.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.List;

public class DataNode<T> {
    private final Key<T> key;
    private final T data;
    private final List<DataNode<?>> children = new ArrayList<>();
    private final UserDataHolderBase copyableUserData = new UserDataHolderBase();

    public DataNode(Key<T> key, T data) {
        this.key = key;
        this.data = data;
    }

    public Key<T> getKey() {
        return key;
    }

    public T getData() {
        return data;
    }

    public List<DataNode<?>> getChildren() {
        return children;
    }

    public <C> DataNode<C> createChild(Key<C> key, C data) {
        DataNode<C> child = new DataNode<>(key, data);
        children.add(child);
        return child;
    }

    public <U> U getCopyableUserData(com.intellij.openapi.util.Key<U> key) {
        return copyableUserData.getUserData(key);
    }

    public <U> void putCopyableUserData(com.intellij.openapi.util.Key<U> key, U value) {
        copyableUserData.putUserData(key, value);
    }
}
