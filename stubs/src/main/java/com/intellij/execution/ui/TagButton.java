// Stand-in for the IDE's option tag of a run configuration editor: a toggle button.
package com.intellij.execution.ui;

import javax.swing.JToggleButton;

public class TagButton extends JToggleButton {
    public TagButton(String text) {
        super(text);
    }
}
