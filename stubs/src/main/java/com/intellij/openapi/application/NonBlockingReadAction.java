// Stand-in for the IDE's read action run in the background: submitted, it runs its work and its UI-thread end
// directly, and answers a promise of the result.
package com.intellij.openapi.application;

import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.Promise;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class NonBlockingReadAction<T> {
    private final Callable<? extends T> task;
    private Consumer<? super T> uiThreadAction = value -> { };

    NonBlockingReadAction(Callable<? extends T> task) {
        this.task = task;
    }

    /** Waits for indexing to end: the stand-in host never indexes. */
    public NonBlockingReadAction<T> inSmartMode(Project project) {
        return this;
    }

    /** Drops an earlier pending run with the same keys: runs here are never pending. */
    public NonBlockingReadAction<T> coalesceBy(Object... equality) {
        return this;
    }

    public NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> action) {
        uiThreadAction = action;
        return this;
    }

    public Promise<T> submit(Executor executor) {
        T value;
        try {
            value = task.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        uiThreadAction.accept(value);
        return Promise.resolved(value);
    }
}
