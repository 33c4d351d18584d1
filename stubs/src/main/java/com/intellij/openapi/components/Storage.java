// Stand-in for the IDE's annotation naming the file that a persistent state is stored in.
package com.intellij.openapi.components;

public @interface Storage {
    String value();
}
