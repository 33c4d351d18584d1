// Stand-in for the IDE's set of keyboard shortcuts: the key strokes it holds.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.util.Arrays;

public class CustomShortcutSet {
    private final KeyStroke[] keyStrokes;

    public CustomShortcutSet(KeyStroke... keyStrokes) {
        this.keyStrokes = keyStrokes.clone();
    }

    public KeyStroke[] getKeyStrokes() {
        return keyStrokes.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(keyStrokes);
    }
}
