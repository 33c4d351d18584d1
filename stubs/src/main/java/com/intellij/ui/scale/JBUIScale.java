// Stand-in for the IDE's UI scale: the stand-in host draws at 100%, so sizes stay as given.
package com.intellij.ui.scale;

public final class JBUIScale {
    public static int scale(int size) {
        return size;
    }
}
