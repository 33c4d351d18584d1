// Stand-in for the IDE's settings gear: the update actions that registered providers hand it.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;

import java.util.List;

public final class SettingsEntryPointAction {
    private SettingsEntryPointAction() {
    }

    /** An update offered under the gear, shown with its text. */
    public abstract static class UpdateAction extends AnAction {
        private final String text;

        protected UpdateAction(String text) {
            this.text = text;
        }

        public String getTemplateText() {
            return text;
        }
    }

    /** A {@code settingsEntryPointActionProvider} extension. */
    public interface ActionProvider {
        List<UpdateAction> getUpdateActions(DataContext context);
    }
}
