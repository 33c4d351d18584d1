// Stand-in for the IDE's name-and-buttons row of a plugin page: the main component on the left, the buttons on the right.
package com.intellij.ide.plugins.newui;

import com.intellij.ui.components.panels.NonOpaquePanel;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class BaselinePanel extends NonOpaquePanel {
    private final JPanel buttons = new NonOpaquePanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    private final List<Component> buttonComponents = new ArrayList<>();
    private int yOffset;

    public BaselinePanel() {
        super(new BorderLayout());
        add(buttons, BorderLayout.EAST);
    }

    public int getYOffset() {
        return yOffset;
    }

    /** Moves the buttons down by yOffset px. */
    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
        buttons.setBorder(BorderFactory.createEmptyBorder(yOffset, 0, 0, 0));
    }

    public void addButtonComponent(JComponent component) {
        buttonComponents.add(component);
        buttons.add(component);
    }

    public List<Component> getButtonComponents() {
        return buttonComponents;
    }
}
