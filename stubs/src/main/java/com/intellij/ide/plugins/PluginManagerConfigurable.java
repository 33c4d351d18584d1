// Stand-in for the IDE's plugin settings page: the colours and the small-font helper that the plugin's pages borrow.
package com.intellij.ide.plugins;

import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Font;

public class PluginManagerConfigurable {
    public static final Color MAIN_BG_COLOR = Color.WHITE;
    public static final Color SEARCH_BG_COLOR = Color.WHITE;
    public static final Color SEARCH_FIELD_BORDER_COLOR = new Color(0xC5C5C5);

    public static void setTinyFont(JComponent component) {
        Font font = component.getFont();
        if (font != null) component.setFont(font.deriveFont(font.getSize2D() - 2));
    }
}
