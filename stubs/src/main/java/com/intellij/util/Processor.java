// Stand-in for the IDE's processor: answers false to stop.
package com.intellij.util;

public interface Processor<T> {
    boolean process(T t);
}
