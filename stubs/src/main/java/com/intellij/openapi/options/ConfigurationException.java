// Stand-in for the IDE's error of a settings page that cannot apply its edits.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException() {
    }

    public ConfigurationException(String message) {
        super(message);
    }
}
