// Stand-in for the IDE's caret model of an editor: one caret.
package com.intellij.openapi.editor;

public class CaretModel {
    private final Caret caret;

    CaretModel(Document document) {
        caret = new Caret(document);
    }

    public int getOffset() {
        return caret.getOffset();
    }

    public void moveToOffset(int offset) {
        caret.moveToOffset(offset);
    }

    public Caret getCurrentCaret() {
        return caret;
    }
}
