// Stand-in for the IDE's application: a plain run, never a unit-test run.
package com.intellij.openapi.application;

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
}
