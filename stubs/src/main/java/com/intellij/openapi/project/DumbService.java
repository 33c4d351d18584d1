// Stand-in for the IDE's indexing state: the project is never indexing here (never dumb).
package com.intellij.openapi.project;

public class DumbService {
    private static final DumbService instance = new DumbService();

    public static DumbService getInstance(Project project) {
        return instance;
    }

    public static boolean isDumb(Project project) {
        return false;
    }

    public boolean isDumb() {
        return false;
    }

    /** Runs {@code runnable} once indexes are ready: at once here. */
    public void runReadActionInSmartMode(Runnable runnable) {
        runnable.run();
    }
}
