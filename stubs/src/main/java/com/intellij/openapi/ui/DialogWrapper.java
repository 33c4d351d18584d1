// Stand-in for the IDE's dialog base: a real modal Swing dialog around the center panel, with OK and Cancel.
// OK stays refused while a field's validator reports an error; without a display the dialog answers Cancel.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;

public abstract class DialogWrapper {
    private final Disposable disposable = () -> { };
    private String title = "";
    private String okText = "OK";
    private JComponent center;
    private JDialog dialog;
    private boolean ok;

    protected DialogWrapper(Project project) {
    }

    protected abstract JComponent createCenterPanel();

    /** Builds the dialog's content; subclasses call it once their fields are set. */
    protected void init() {
        center = createCenterPanel();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOKButtonText(String text) {
        okText = text;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    /** The key the dialog's size and place would be kept under; not kept here. */
    protected String getDimensionServiceKey() {
        return null;
    }

    protected String getHelpId() {
        return null;
    }

    /** Checks the fields before OK closes the dialog. */
    protected void validate() {
    }

    protected void doOKAction() {
        validate();
        if (hasError(center)) return;
        close(true);
    }

    public void doCancelAction() {
        close(false);
    }

    private void close(boolean exitOk) {
        ok = exitOk;
        if (dialog != null) dialog.dispose();
        Disposer.dispose(disposable);
    }

    private static boolean hasError(Component component) {
        if (component instanceof JComponent
                && ComponentValidator.getInstance((JComponent) component).map(v -> v.getValidationInfo() != null).orElse(false)) {
            return true;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) if (hasError(child)) return true;
        }
        return false;
    }

    /** Shows the dialog until OK or Cancel. */
    public void show() {
        showAndGet();
    }

    /** Shows the dialog until OK or Cancel; true for OK. */
    public boolean showAndGet() {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(title + ": no display, answered Cancel");
            doCancelAction();
            return false;
        }
        Runnable show = () -> {
            dialog = new JDialog(null, title, Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            JButton okButton = new JButton(okText);
            okButton.addActionListener(e -> doOKAction());
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(e -> doCancelAction());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(okButton);
            buttons.add(cancelButton);
            dialog.add(center, BorderLayout.CENTER);
            dialog.add(buttons, BorderLayout.SOUTH);
            dialog.getRootPane().setDefaultButton(okButton);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) show.run();
            else SwingUtilities.invokeAndWait(show);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ok;
    }
}
