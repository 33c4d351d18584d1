// Stand-in for the IDE's loading panel: a content panel with a "Loading..." line shown while loading.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

public class JBLoadingPanel extends JPanel {
    private final JPanel contentPanel;
    private final JLabel loadingLabel = new JLabel("Loading...");
    private final Timer showLoading;

    /** The loading line appears {@code startDelayMs} after startLoading(), if loading has not stopped by then. */
    public JBLoadingPanel(LayoutManager layout, Disposable parent, int startDelayMs) {
        super(new BorderLayout());
        contentPanel = new JPanel(layout);
        loadingLabel.setVisible(false);
        showLoading = new Timer(startDelayMs, e -> loadingLabel.setVisible(true));
        showLoading.setRepeats(false);
        super.add(loadingLabel, BorderLayout.NORTH);
        super.add(contentPanel, BorderLayout.CENTER);
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    /** Components are added to the content panel. */
    @Override
    public void add(Component component, Object constraints) {
        contentPanel.add(component, constraints);
    }

    public void startLoading() {
        showLoading.restart();
    }

    public void stopLoading() {
        showLoading.stop();
        loadingLabel.setVisible(false);
    }
}
