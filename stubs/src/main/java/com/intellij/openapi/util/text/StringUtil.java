// Stand-in for the IDE's string helpers: only what the plugin calls.
package com.intellij.openapi.util.text;

public final class StringUtil {
    public static boolean isEmptyOrSpaces(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The text cut to {@code maxLength} characters, the cut part replaced by "...", keeping {@code suffixLength} last characters. */
    public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
        if (text.length() <= maxLength) return text;
        int prefixLength = maxLength - suffixLength - 3;
        return text.substring(0, prefixLength) + "..." + text.substring(text.length() - suffixLength);
    }

    /** The path cut in its middle to {@code maxLength} characters, the cut part replaced by "...". */
    public static String shortenPathWithEllipsis(String path, int maxLength) {
        return shortenTextWithEllipsis(path, maxLength, (maxLength - 3) / 2);
    }

    public static String wrapWithDoubleQuote(String text) {
        return '"' + text + '"';
    }

    /** The part after the last dot. */
    public static String getShortName(String fqName) {
        return fqName.substring(fqName.lastIndexOf('.') + 1);
    }

    public static String decapitalize(String text) {
        return text.isEmpty() ? text : Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }

    public static String trimStart(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
