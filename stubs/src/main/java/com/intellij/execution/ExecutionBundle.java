// Stand-in for the IDE's messages of run configurations: the texts that the plugin asks for.
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.Map;

public final class ExecutionBundle {
    private static final Map<String, String> messages = Map.of(
            "application.configuration.include.provided.scope", "Add dependencies with \"provided\" scope to classpath",
            "group.java.options", "Java",
            "application.configuration.main.class", "Main class:",
            "application.configuration.main.class.placeholder", "Main class",
            "main.method.not.found.in.class.error.message", "''main'' method not found in class ''{0}''",
            "class.not.found.in.module.error.message", "Class ''{0}'' not found in module ''{1}''");

    public static String message(String key, Object... params) {
        return MessageFormat.format(messages.get(key), params);
    }
}
