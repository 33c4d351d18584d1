// Stand-in for the IDE's path helpers: only what the plugin calls.
package com.intellij.util;

public final class PathUtil {
    /** The path up to its last '/', or "" when it has none. */
    public static String getParentPath(String path) {
        int index = path.lastIndexOf('/');
        return index < 0 ? "" : path.substring(0, index);
    }
}
