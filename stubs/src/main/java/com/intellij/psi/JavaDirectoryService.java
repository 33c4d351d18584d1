// Stand-in for the IDE's package of a directory: the path below its source root (src/main|test/kotlin|java).
package com.intellij.psi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaDirectoryService {
    private static final JavaDirectoryService instance = new JavaDirectoryService();
    private static final Pattern UNDER_ROOT = Pattern.compile(".*/src/(main|test)/(kotlin|java)(/(.*))?");

    public static JavaDirectoryService getInstance() {
        return instance;
    }

    /** Null for a directory outside the source roots. */
    public PsiPackage getPackage(PsiDirectory directory) {
        Matcher matcher = UNDER_ROOT.matcher(directory.getVirtualFile().getPath());
        if (!matcher.matches()) return null;
        return new PsiPackage(matcher.group(4) == null ? "" : matcher.group(4).replace('/', '.'));
    }
}
