// Stand-in for the IDE's undoable write command: the command runs its block directly (there is no undo history here).
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;

public final class WriteCommandAction {
    public static Builder writeCommandAction(Project project) {
        return new Builder();
    }

    public static <T> T runWriteCommandAction(Project project, Computable<T> computable) {
        return computable.compute();
    }

    public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
        runnable.run();
    }

    public static final class Builder {
        /**
         * Ignores the name, unlike the IDE, which labels the undo step with it.
         */
        public Builder withName(String name) {
            return this;
        }

        public Builder withGlobalUndo() {
            return this;
        }

        public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
            action.run();
        }
    }
}
