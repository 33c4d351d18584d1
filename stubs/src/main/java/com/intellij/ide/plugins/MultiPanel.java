// Stand-in for the IDE's panel of keyed cards: each key's component is created once, on its first select, and then shown.
package com.intellij.ide.plugins;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Map;

public class MultiPanel extends JPanel {
    private final Map<Integer, JComponent> cards = new HashMap<>();
    private Integer key;

    public MultiPanel() {
        super(new CardLayout());
    }

    protected JComponent create(int key) {
        throw new IllegalArgumentException("No card for key " + key);
    }

    public void select(int key, boolean now) {
        if (!cards.containsKey(key)) {
            JComponent card = create(key);
            cards.put(key, card);
            add(card, String.valueOf(key));
        }
        this.key = key;
        ((CardLayout) getLayout()).show(this, String.valueOf(key));
    }

    public Integer getKey() {
        return key;
    }
}
