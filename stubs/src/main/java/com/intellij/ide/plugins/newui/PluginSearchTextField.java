// Stand-in for the IDE's plugin search field: a text editor in a panel, with a history, a way to set text silently and a popup key (Down).
package com.intellij.ide.plugins.newui;

import com.intellij.ui.components.JBTextField;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class PluginSearchTextField extends JPanel {
    private final JBTextField editor = new JBTextField();
    private final List<String> history = new ArrayList<>();
    private boolean skipDocumentEvents;

    public PluginSearchTextField() {
        super(new BorderLayout());
        add(editor);
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN) showPopup();
            }
        });
    }

    /** Called when the user asks for the field's popup. */
    protected void showPopup() {
    }

    public JBTextField getTextEditor() {
        return editor;
    }

    public String getText() {
        return editor.getText();
    }

    /** Sets the text while isSkipDocumentEvents() tells the document listeners to skip the change. */
    public void setTextIgnoreEvents(String text) {
        skipDocumentEvents = true;
        try {
            editor.setText(text);
        } finally {
            skipDocumentEvents = false;
        }
    }

    public boolean isSkipDocumentEvents() {
        return skipDocumentEvents;
    }

    public void addCurrentTextToHistory() {
        String text = getText();
        history.remove(text);
        history.add(0, text);
    }
}
