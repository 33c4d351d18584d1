// Stand-in for the IDE's line border: lines of one colour, as thick on each side as the insets given.
package com.intellij.ui.border;

import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

public class CustomLineBorder implements Border {
    private final Color color;
    private final Insets insets;

    public CustomLineBorder(Color color, Insets insets) {
        this.color = color;
        this.insets = insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, insets.top);
        g.fillRect(x, y + height - insets.bottom, width, insets.bottom);
        g.fillRect(x, y, insets.left, height);
        g.fillRect(x + width - insets.right, y, insets.right, height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return (Insets) insets.clone();
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
