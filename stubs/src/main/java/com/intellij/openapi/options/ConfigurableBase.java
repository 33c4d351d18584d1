// Stand-in for the IDE's settings page whose UI object edits one settings object.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class ConfigurableBase<UI extends ConfigurableUi<S>, S> implements Configurable {
    private final String displayName;
    private UI ui;

    /**
     * The id and help topic are dropped here, so unlike the IDE's class, neither can be read back.
     */
    protected ConfigurableBase(String id, String displayName, String helpTopic) {
        this.displayName = displayName;
    }

    protected abstract S getSettings();

    protected abstract UI createUi();

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public JComponent createComponent() {
        if (ui == null) ui = createUi();
        return ui.getComponent();
    }

    @Override
    public boolean isModified() {
        return ui != null && ui.isModified(getSettings());
    }

    @Override
    public void apply() throws ConfigurationException {
        if (ui != null) ui.apply(getSettings());
    }

    @Override
    public void reset() {
        if (ui != null) ui.reset(getSettings());
    }
}
