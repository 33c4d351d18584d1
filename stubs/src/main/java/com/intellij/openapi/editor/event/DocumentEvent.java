// Stand-in for the IDE's document change event: only its type.
package com.intellij.openapi.editor.event;

public class DocumentEvent {
}
