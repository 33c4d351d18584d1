// Stand-in for the IDE's read actions: they run their work directly.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;

public final class ReadAction {
    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
        return action.compute();
    }

    public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
        return new NonBlockingReadAction<>(task);
    }
}
