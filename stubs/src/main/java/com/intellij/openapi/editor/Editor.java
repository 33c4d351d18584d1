// Stand-in for the IDE's text editor: only what the plugin calls.
package com.intellij.openapi.editor;

import javax.swing.JComponent;

public interface Editor {
    JComponent getContentComponent();
}
