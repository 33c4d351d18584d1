// Stand-in for the IDE's file helpers: only what the plugin calls.
package com.intellij.openapi.util.io;

import java.io.File;

public final class FileUtil {
    /** The parts joined with the platform's separator. */
    public static String join(String... parts) {
        return String.join(File.separator, parts);
    }
}
