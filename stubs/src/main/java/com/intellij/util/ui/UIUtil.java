// Stand-in for the IDE's UI helpers: only what the plugin calls.
package com.intellij.util.ui;

import javax.swing.JEditorPane;
import java.awt.Color;
import javax.swing.UIManager;

public final class UIUtil {
    /** Makes the pane show its HTML text as a label does: read-only, see-through, in the label font. */
    public static void convertToLabel(JEditorPane editorPane) {
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        editorPane.setOpaque(false);
        editorPane.setBorder(null);
        editorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
        editorPane.setFont(UIManager.getFont("Label.font"));
        editorPane.setForeground(UIManager.getColor("Label.foreground"));
    }

    public static Color getTextFieldBackground() {
        return UIManager.getColor("TextField.background");
    }
}
