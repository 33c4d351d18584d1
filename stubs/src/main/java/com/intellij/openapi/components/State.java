// Stand-in for the IDE's annotation naming a component's persistent state and its storage files.
package com.intellij.openapi.components;

public @interface State {
    String name();

    Storage[] storages();
}
