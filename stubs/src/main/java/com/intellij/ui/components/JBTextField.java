// Stand-in for the IDE's text field: a plain Swing text field that shows its hint text in grey while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.function.Predicate;

public class JBTextField extends JTextField {
    private final StatusText emptyText = new StatusText();

    public StatusText getEmptyText() {
        return emptyText;
    }

    /** The hint shows while the client property "StatusVisibleFunction" says so, else while the field is empty. */
    @Override
    @SuppressWarnings("unchecked")
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Object visible = getClientProperty("StatusVisibleFunction");
        boolean show = visible instanceof Predicate ? ((Predicate<JBTextField>) visible).test(this) : getText().isEmpty();
        if (show && !emptyText.getText().isEmpty()) {
            Insets insets = getInsets();
            g.setColor(Color.GRAY);
            g.drawString(emptyText.getText(), insets.left, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
