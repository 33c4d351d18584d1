// Stand-in for the IDE's editor hints: a hint is printed to standard output and kept in a list.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HintManager {
    private static final HintManager instance = new HintManager();
    /** Every hint shown in this run. */
    public static final List<String> hints = new CopyOnWriteArrayList<>();

    public static HintManager getInstance() {
        return instance;
    }

    public void showInformationHint(Editor editor, String text) {
        hints.add(text);
        System.out.println("Hint: " + text);
    }
}
