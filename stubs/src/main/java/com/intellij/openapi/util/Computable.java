// Stand-in for the IDE's computation type.
package com.intellij.openapi.util;

public interface Computable<T> {
    T compute();
}
