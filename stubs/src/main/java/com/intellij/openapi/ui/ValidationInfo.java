// Stand-in for the IDE's error shown on a field.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public class ValidationInfo {
    public final String message;

    public ValidationInfo(String message, JComponent component) {
        this.message = message;
    }
}
