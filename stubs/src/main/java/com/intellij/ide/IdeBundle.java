// Stand-in for the IDE's own message bundle: English texts of the keys that the plugin reads.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;

public final class IdeBundle {
    private static final Map<String, String> TEXTS = Map.of(
        "progress.text.loading", "Loading...",
        "title.select.project.file.directory", "Select {0} Folder",
        "progress.title.creating.git.repository", "Creating Git repository",
        "plugin.manager.options.command", "Type / to see options"
    );

    public static String message(String key, Object... params) {
        String text = TEXTS.get(key);
        if (text == null) throw new MissingResourceException("No IDE message " + key, IdeBundle.class.getName(), key);
        return MessageFormat.format(text, params);
    }
}
