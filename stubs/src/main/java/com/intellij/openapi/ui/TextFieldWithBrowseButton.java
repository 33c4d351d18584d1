// Stand-in for the IDE's text field with a browse button: a panel of a text field and a "..." button.
package com.intellij.openapi.ui;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField textField = new JTextField();

    /** {@code browse} runs when the button is pressed. */
    public TextFieldWithBrowseButton(ActionListener browse) {
        super(new BorderLayout());
        JButton button = new JButton("...");
        button.addActionListener(browse);
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public JTextField getTextField() {
        return textField;
    }
}
