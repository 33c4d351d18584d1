// Stand-in for the IDE's exception utilities: only what the plugin calls.
package com.intellij.util;

public final class ExceptionUtil {
    /** Throws {@code throwable} as it is, checked or not. */
    public static void rethrow(Throwable throwable) {
        ExceptionUtil.<RuntimeException>sneakyThrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
