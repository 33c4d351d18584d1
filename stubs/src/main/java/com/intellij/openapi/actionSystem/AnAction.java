// Stand-in for the IDE's action: updated before it is shown, performed when picked.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);
}
