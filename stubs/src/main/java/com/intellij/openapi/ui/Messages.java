// Stand-in for the IDE's message dialogs: a real Swing dialog, printed instead without a display.
package com.intellij.openapi.ui;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

public class Messages {
    public static void showErrorDialog(String message, String title) {
        if (GraphicsEnvironment.isHeadless()) System.out.println(title + ": " + message);
        else JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
