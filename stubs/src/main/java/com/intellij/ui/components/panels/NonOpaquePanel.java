// Stand-in for the IDE's see-through panel: a Swing panel that paints no background.
package com.intellij.ui.components.panels;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class NonOpaquePanel extends JPanel {
    public NonOpaquePanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }
}
