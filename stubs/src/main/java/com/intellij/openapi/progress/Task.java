// Stand-in for the IDE's progress tasks: a queued task runs directly, with a plain indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    public abstract void run(ProgressIndicator indicator);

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
