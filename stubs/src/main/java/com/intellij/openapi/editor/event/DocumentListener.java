// Stand-in for the IDE's listener of document changes.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
    default void documentChanged(DocumentEvent event) {
    }
}
