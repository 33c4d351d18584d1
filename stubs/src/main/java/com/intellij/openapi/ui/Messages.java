// Stand-in for the IDE's message dialogs: a real Swing dialog, printed instead without a display.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.GraphicsEnvironment;

public class Messages {
    public static final int YES = JOptionPane.YES_OPTION;
    public static final int OK = JOptionPane.OK_OPTION;

    public static void showErrorDialog(String message, String title) {
        if (GraphicsEnvironment.isHeadless()) System.out.println(title + ": " + message);
        else JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Without a display, the question is printed and answered No, as a user cancelling would. */
    public static int showYesNoDialog(Component parent, String message, String title, Icon icon) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(title + ": " + message + " (no display: answered No)");
            return JOptionPane.NO_OPTION;
        }
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, icon);
    }

    public static int showYesNoDialog(String message, String title, Icon icon) {
        return showYesNoDialog(null, message, title, icon);
    }

    /** Without a display, the question is printed and answered Cancel. */
    public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(title + ": " + message + " (no display: answered Cancel)");
            return JOptionPane.CANCEL_OPTION;
        }
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }
}
