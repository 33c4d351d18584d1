// Stand-in for the IDE's link of the plugin details page: one link in a given panel, shown with a text and an action, or hidden.
package com.intellij.ide.plugins;

import com.intellij.ui.components.labels.LinkLabel;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LinkPanel {
    private final LinkLabel<Object> link = new LinkLabel<>("", null);
    private final boolean underlined;
    private Runnable action;

    public LinkPanel(JPanel parent, boolean tiny) {
        this(parent, tiny, false, null, null);
    }

    public LinkPanel(JPanel parent, boolean tiny, boolean underlined, Icon icon, Object constraints) {
        this.underlined = underlined;
        if (tiny) PluginManagerConfigurable.setTinyFont(link);
        link.setIcon(icon);
        link.setListener((source, data) -> action.run(), null);
        parent.add(link, constraints);
        hide();
    }

    public void show(String text, Runnable action) {
        this.action = action;
        link.setText(underlined ? "<html><u>" + text + "</u></html>" : text);
        link.setVisible(true);
    }

    public void hide() {
        link.setVisible(false);
    }
}
