// Stand-in for the IDE's runnable that may throw.
package com.intellij.util;

public interface ThrowableRunnable<T extends Throwable> {
    void run() throws T;
}
