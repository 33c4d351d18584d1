// Stand-in for the IDE's Java version: the feature release number of a version string.
package com.intellij.util.lang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaVersion {
    private static final Pattern VERSION = Pattern.compile("(?:1\\.)?(\\d+)");
    public final int feature;

    private JavaVersion(int feature) {
        this.feature = feature;
    }

    /** "17.0.2" gives 17, "1.8.0_292" gives 8; null for text that starts with no version. */
    public static JavaVersion tryParse(String text) {
        Matcher matcher = text == null ? null : VERSION.matcher(text.trim());
        return matcher != null && matcher.lookingAt() ? new JavaVersion(Integer.parseInt(matcher.group(1))) : null;
    }
}
