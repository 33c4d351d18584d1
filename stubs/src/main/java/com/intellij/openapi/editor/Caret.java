// Stand-in for the IDE's caret: an offset in a document, and a selection.
package com.intellij.openapi.editor;

public class Caret {
    private final Document document;
    private int offset;
    private int selectionStart;
    private int selectionEnd;

    Caret(Document document) {
        this.document = document;
    }

    public int getOffset() {
        return offset;
    }

    public void moveToOffset(int offset) {
        this.offset = offset;
        selectionStart = selectionEnd = offset;
    }

    public void setSelection(int startOffset, int endOffset) {
        selectionStart = startOffset;
        selectionEnd = endOffset;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public boolean hasSelection() {
        return selectionStart != selectionEnd;
    }

    /**
     * An empty selection gives an empty string here, whereas the IDE's caret gives null.
     */
    public String getSelectedText() {
        return document.getText().substring(selectionStart, selectionEnd);
    }
}
