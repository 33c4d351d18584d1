// Stand-in for the IDE's editor of settings of type S: a Swing component that is reset from and applied to them.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<S> {
    private JComponent component;

    protected abstract void resetEditorFrom(S settings);

    protected abstract void applyEditorTo(S settings) throws ConfigurationException;

    protected abstract JComponent createEditor();

    public JComponent getComponent() {
        if (component == null) component = createEditor();
        return component;
    }

    public void resetFrom(S settings) {
        getComponent();
        resetEditorFrom(settings);
    }

    public void applyTo(S settings) throws ConfigurationException {
        applyEditorTo(settings);
    }
}
