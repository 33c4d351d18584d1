// Stand-in for the IDE's opaque panel: a Swing panel that paints the background colour given.
package com.intellij.ui.components.panels;

import javax.swing.JPanel;
import java.awt.Color;
import java.awt.LayoutManager;

public class OpaquePanel extends JPanel {
    public OpaquePanel(LayoutManager layout, Color background) {
        super(layout);
        setOpaque(true);
        setBackground(background);
    }
}
