// Stand-in for the IDE's code insight message bundle: English texts of the keys that the plugin reads.
package com.intellij.codeInsight;

import java.util.Map;

public final class CodeInsightBundle {
    private static final Map<String, String> TEXTS = Map.of("intention.create.test", "Create Test");

    public static String message(String key) {
        return TEXTS.get(key);
    }
}
