// Stand-in for the IDE's UI of a settings page, holding the edits of one settings object.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface ConfigurableUi<S> {
    void reset(S settings);

    boolean isModified(S settings);

    void apply(S settings) throws ConfigurationException;

    JComponent getComponent();
}
