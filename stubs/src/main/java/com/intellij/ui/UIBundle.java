// Stand-in for the IDE's UI message bundle: English texts of the keys that the plugin reads.
package com.intellij.ui;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;

public final class UIBundle {
    /**
     * Only these five keys exist, in English only, where the IDE's bundle reads localized
     * properties files.
     */
    private static final Map<String, String> TEXTS = Map.of(
        "label.project.wizard.new.project.name", "Name:",
        "label.project.wizard.new.project.location", "Location:",
        "label.project.wizard.new.project.git.checkbox", "Create Git repository",
        "label.project.wizard.new.project.add.sample.code", "Add sample code",
        "label.project.wizard.new.project.path.description", "{0,choice,0#Module|1#Project} will be created in: {1}"
    );

    public static String message(String key, Object... params) {
        String text = TEXTS.get(key);
        if (text == null) throw new MissingResourceException("No UI message " + key, UIBundle.class.getName(), key);
        return MessageFormat.format(text, params);
    }
}
