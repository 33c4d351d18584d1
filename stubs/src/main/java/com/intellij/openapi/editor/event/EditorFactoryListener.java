// Stand-in for the IDE's listener of editors: told when an editor is opened on a file.
package com.intellij.openapi.editor.event;

public interface EditorFactoryListener {
    default void editorCreated(EditorFactoryEvent event) {
    }
}
