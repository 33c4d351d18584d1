// Stand-in for the IDE's container of coloured text fragments (a list cell, a frame's label): it keeps what is
// appended, in order, and the icon.
package com.intellij.ui;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class ColoredTextContainer {
    private final List<String> fragments = new ArrayList<>();
    private Icon icon;

    public void append(String fragment, SimpleTextAttributes attributes) {
        fragments.add(fragment);
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public List<String> getFragments() {
        return fragments;
    }

    public Icon getIcon() {
        return icon;
    }
}
