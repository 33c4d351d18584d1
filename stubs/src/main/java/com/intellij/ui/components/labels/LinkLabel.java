// Stand-in for the IDE's link label: a label drawn as a link that tells its listener when clicked.
package com.intellij.ui.components.labels;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LinkLabel<T> extends JLabel {
    private LinkListener<T> listener;
    private T linkData;

    public LinkLabel(String text, Icon icon) {
        super(text, icon, LEFT);
        // A fixed blue, unlike the IDE's link label, whose colour follows the theme.
        setForeground(new Color(0x2470B3));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (listener != null && isEnabled()) listener.linkSelected(LinkLabel.this, linkData);
            }
        });
    }

    public void setListener(LinkListener<T> listener, T linkData) {
        this.listener = listener;
        this.linkData = linkData;
    }
}
