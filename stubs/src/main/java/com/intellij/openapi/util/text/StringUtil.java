// Stand-in for the IDE's string helpers: only what the plugin calls.
package com.intellij.openapi.util.text;

public final class StringUtil {
    public static String wrapWithDoubleQuote(String text) {
        return '"' + text + '"';
    }
}
