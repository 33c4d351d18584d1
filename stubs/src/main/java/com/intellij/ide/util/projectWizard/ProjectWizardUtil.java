// Stand-in for the IDE's wizard helpers: only what the plugin calls.
package com.intellij.ide.util.projectWizard;

import java.io.File;

public final class ProjectWizardUtil {
    /** {@code name + extension} if no such file is in {@code baseDir}, else the first free name1, name2, ... */
    public static String findNonExistingFileName(String baseDir, String name, String extension) {
        String candidate = name;
        for (int i = 1; new File(baseDir, candidate + extension).exists(); i++) candidate = name + i;
        return candidate + extension;
    }
}
