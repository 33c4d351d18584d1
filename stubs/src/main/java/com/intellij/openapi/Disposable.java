// Stand-in for the IDE's interface of objects that release their resources when disposed.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
