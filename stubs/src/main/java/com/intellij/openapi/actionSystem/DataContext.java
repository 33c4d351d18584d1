// Stand-in for the IDE's data context of an action: data by its key's name.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    Object getData(String dataId);
}
