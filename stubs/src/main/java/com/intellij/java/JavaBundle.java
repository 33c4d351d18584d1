// Stand-in for the IDE's Java message bundle: English texts of the keys that the plugin reads.
package com.intellij.java;

import java.util.Map;

public final class JavaBundle {
    private static final Map<String, String> TEXTS = Map.of(
        "dialog.title.no.test.roots.found", "No Test Roots Found",
        "dialog.message.create.test.in.the.same.source.root", "Unable to find a source root for tests. Create the test in the same source root?"
    );

    public static String message(String key) {
        return TEXTS.get(key);
    }
}
