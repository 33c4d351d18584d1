// Stand-in for the IDE's progress indicator: a plain indicator with its text; nothing cancels it here.
package com.intellij.openapi.progress;

public class ProgressIndicator {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCanceled() {
        return false;
    }

    public void checkCanceled() {
        if (isCanceled()) throw new ProcessCanceledException();
    }
}
