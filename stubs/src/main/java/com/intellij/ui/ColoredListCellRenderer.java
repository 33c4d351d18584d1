// Stand-in for the IDE's list cell renderer of coloured text fragments: a label showing the appended fragments.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.awt.Font;

public abstract class ColoredListCellRenderer<T> implements ListCellRenderer<@Nullable T> {
    private final DefaultListCellRenderer label = new DefaultListCellRenderer();
    private final StringBuilder html = new StringBuilder();

    protected abstract void customizeCellRenderer(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        label.getListCellRendererComponent(list, "", index, selected, hasFocus);
        html.setLength(0);
        customizeCellRenderer(list, value, index, selected, hasFocus);
        label.setText("<html>" + html + "</html>");
        return label;
    }

    public void append(String text) {
        append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    public void append(String text, SimpleTextAttributes attributes) {
        // Fragments become HTML for a plain label, whereas the IDE's renderer paints each fragment
        // itself with no markup.
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(" ", "&nbsp;");
        // Only bold is honoured: italic, as in GRAY_ITALIC_ATTRIBUTES, is dropped, unlike the
        // IDE's renderer.
        if ((attributes.style & Font.BOLD) != 0) escaped = "<b>" + escaped + "</b>";
        if (attributes.color != null) {
            escaped = String.format("<font color='#%06x'>%s</font>", attributes.color.getRGB() & 0xFFFFFF, escaped);
        }
        html.append(escaped);
    }
}
