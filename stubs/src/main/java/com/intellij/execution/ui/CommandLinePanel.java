// Stand-in for the IDE's command-line row of a run configuration editor: only what the plugin calls.
package com.intellij.execution.ui;

import javax.swing.JComponent;
import java.awt.Dimension;

public final class CommandLinePanel {
    public static void setMinimumWidth(JComponent component, int width) {
        component.setMinimumSize(new Dimension(width, component.getMinimumSize().height));
    }
}
