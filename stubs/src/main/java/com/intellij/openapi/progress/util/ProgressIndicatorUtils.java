// Stand-in for the IDE's progress helpers: a read action runs directly and no write action interrupts it.
package com.intellij.openapi.progress.util;

public final class ProgressIndicatorUtils {
    /** Runs the read action; true, as it completed. */
    public static boolean runInReadActionWithWriteActionPriority(Runnable action) {
        action.run();
        return true;
    }
}
