// Stand-in for the IDE's application: a plain run, never a unit-test run.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class Application {
    public boolean isUnitTestMode() {
        return false;
    }

    public boolean isHeadlessEnvironment() {
        return GraphicsEnvironment.isHeadless();
    }

    /** Runs the action directly. */
    public Future<?> executeOnPooledThread(Runnable action) {
        action.run();
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the action directly. */
    public void invokeLater(Runnable runnable) {
        runnable.run();
    }

    /** Runs the action directly, unless {@code expired} already holds. */
    public void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired) {
        if (!expired.value(null)) runnable.run();
    }

    /** Runs the action directly. */
    public void invokeLater(Runnable runnable, ModalityState state) {
        runnable.run();
    }

    /** Runs the action directly. */
    public void runWriteAction(Runnable action) {
        action.run();
    }

    /** Runs the action directly. */
    public <T> T runWriteAction(Computable<T> action) {
        return action.compute();
    }
}
