// Stand-in for the IDE's editor hints: a hint is printed and kept in a list.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HintManager {
    private static final HintManager instance = new HintManager();
    /** Every hint shown in this run. */
    public final List<String> shown = new CopyOnWriteArrayList<>();

    public static HintManager getInstance() {
        return instance;
    }

    public void showInformationHint(Editor editor, String text) {
        shown.add(text);
        System.out.println("Hint: " + text);
    }
}
