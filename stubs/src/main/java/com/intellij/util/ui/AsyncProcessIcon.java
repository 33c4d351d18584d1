// Stand-in for the IDE's busy indicator: a label with its name that centres itself in a container; the big one in a larger font.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Dimension;

public class AsyncProcessIcon extends JLabel {
    public AsyncProcessIcon(String name) {
        super(name);
    }

    public void updateLocation(JComponent container) {
        Dimension size = getPreferredSize();
        setBounds((container.getWidth() - size.width) / 2, (container.getHeight() - size.height) / 2, size.width, size.height);
    }

    public static class BigCentered extends AsyncProcessIcon {
        public BigCentered(String name) {
            super(name);
            setFont(getFont().deriveFont(getFont().getSize2D() * 2));
        }
    }
}
