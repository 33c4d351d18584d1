// Stand-in for the IDE's fragment of a run target's path: there are no run targets here, so it is empty.
package com.intellij.execution.ui;

import javax.swing.JPanel;

public class TargetPathFragment<S> extends SettingsEditorFragment<S, JPanel> {
    public TargetPathFragment() {
        super("target.project.path", "Target path", null, new JPanel(), 0, (s, c) -> { }, (s, c) -> { }, s -> false);
    }
}
