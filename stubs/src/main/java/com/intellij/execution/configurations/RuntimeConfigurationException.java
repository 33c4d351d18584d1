// Stand-in for the IDE's error of a run configuration that cannot run, and its display on a field.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.ThrowableRunnable;

import javax.swing.JComponent;

public class RuntimeConfigurationException extends ConfigurationException {
    public RuntimeConfigurationException(String message) {
        super(message);
    }

    /** The error that [check] throws, shown on [component]; null when it passes. */
    public static ValidationInfo validate(JComponent component, ThrowableRunnable<? extends RuntimeConfigurationException> check) {
        try {
            check.run();
            return null;
        } catch (RuntimeConfigurationException e) {
            return new ValidationInfo(e.getMessage(), component);
        }
    }
}
