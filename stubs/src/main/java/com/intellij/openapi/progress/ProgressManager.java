// Stand-in for the IDE's progress runner: a process runs directly, with a plain indicator as the current one.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

public final class ProgressManager {
    private static final ProgressManager instance = new ProgressManager();
    private final ThreadLocal<ProgressIndicator> current = new ThreadLocal<>();

    public static ProgressManager getInstance() {
        return instance;
    }

    /** Runs the process directly; true, as it was not cancelled. */
    public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
        ProgressIndicator outer = current.get();
        current.set(new ProgressIndicator());
        try {
            process.run();
        } finally {
            current.set(outer);
        }
        return true;
    }

    /** Runs the process directly, with a plain indicator as the current one; its result. */
    public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title, boolean canBeCanceled, Project project) throws E {
        ProgressIndicator outer = current.get();
        current.set(new ProgressIndicator());
        try {
            return process.compute();
        } finally {
            current.set(outer);
        }
    }

    /** Runs the process directly with the indicator as the current one. */
    public <T> T runProcess(Computable<T> process, ProgressIndicator indicator) {
        ProgressIndicator outer = current.get();
        current.set(indicator);
        try {
            return process.compute();
        } finally {
            current.set(outer);
        }
    }

    /** Runs the task directly with [indicator]. */
    public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
        task.run(indicator);
    }

    /** Runs the task directly with a plain indicator as the current one; its result. */
    public <T, E extends Exception> T run(Task.WithResult<T, E> task) throws E {
        ProgressIndicator outer = current.get();
        current.set(new ProgressIndicator());
        try {
            return task.compute(current.get());
        } finally {
            current.set(outer);
        }
    }

    /** Runs the task directly with a plain indicator as the current one. */
    public void run(Task task) {
        ProgressIndicator outer = current.get();
        current.set(new ProgressIndicator());
        try {
            task.run(current.get());
        } finally {
            current.set(outer);
        }
    }

    /** The indicator of the process running on this thread, or null. */
    public ProgressIndicator getProgressIndicator() {
        return current.get();
    }
}
