// Stand-in for the IDE's predicate type.
package com.intellij.openapi.util;

public interface Condition<T> {
    boolean value(T t);
}
