// Stand-in for the IDE's focus manager: focus is asked of Swing at once, as the stand-in host has no pending focus changes.
package com.intellij.openapi.wm;

import java.awt.Component;

public final class IdeFocusManager {
    private static final IdeFocusManager instance = new IdeFocusManager();

    public static IdeFocusManager getGlobalInstance() {
        return instance;
    }

    /** Runs the action directly. */
    public void doWhenFocusSettlesDown(Runnable action) {
        action.run();
    }

    public void requestFocus(Component component, boolean forced) {
        component.requestFocusInWindow();
    }
}
