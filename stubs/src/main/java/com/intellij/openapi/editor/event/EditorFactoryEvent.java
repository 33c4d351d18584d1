// Stand-in for the IDE's editor event: the editor that was opened.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

public class EditorFactoryEvent {
    private final Editor editor;

    public EditorFactoryEvent(Editor editor) {
        this.editor = editor;
    }

    public Editor getEditor() {
        return editor;
    }
}
