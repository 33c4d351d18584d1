// Stand-in for the IDE's progress indicator: a plain indicator with its text; nothing cancels it here.
package com.intellij.openapi.progress;

public class ProgressIndicator {
    private String text;
    private String text2;
    private double fraction;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public double getFraction() {
        return fraction;
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    public boolean isCanceled() {
        return false;
    }

    public void checkCanceled() {
        if (isCanceled()) throw new ProcessCanceledException();
    }
}
