// Stand-in for the IDE's progress tasks: a queued task runs directly, with a plain indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    public abstract void run(ProgressIndicator indicator);

    /** A modal task with a result, computed when run. */
    public abstract static class WithResult<T, E extends Exception> extends Task {
        public WithResult(Project project, String title, boolean canBeCancelled) {
        }

        protected abstract T compute(ProgressIndicator indicator) throws E;

        @Override
        public void run(ProgressIndicator indicator) {
            try {
                compute(indicator);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title, boolean canBeCancelled) {
        }

        public Backgroundable(Project project, String title) {
        }

        public void queue() {
            run(new ProgressIndicator());
        }
    }
}
