// Stand-in for the IDE's settings component: builds its UI, shows the stored values, applies the edits.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    void reset();
}
