// Stand-in for the IDE's text editor: the one editor open on a file, with its document, caret and selection.
package com.intellij.openapi.editor;

import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.WeakHashMap;

public class Editor {
    private static final Map<PsiFile, Editor> open = new WeakHashMap<>();
    private final Document document;
    private final CaretModel caretModel = new CaretModel();
    private final ScrollingModel scrollingModel = new ScrollingModel();

    private Editor(PsiFile file) {
        document = new Document(file);
    }

    /** The editor open on the file, opened on the first request. */
    public static synchronized Editor forFile(PsiFile file) {
        return open.computeIfAbsent(file, Editor::new);
    }

    public Document getDocument() {
        return document;
    }

    public CaretModel getCaretModel() {
        return caretModel;
    }

    public ScrollingModel getScrollingModel() {
        return scrollingModel;
    }

    public class CaretModel {
        private final Caret caret = new Caret();

        public int getOffset() {
            return caret.offset;
        }

        public Caret getCurrentCaret() {
            return caret;
        }
    }

    public class Caret {
        private int offset;
        private int selectionStart;
        private int selectionEnd;

        public void moveToOffset(int offset) {
            this.offset = offset;
            selectionStart = selectionEnd = offset;
        }

        public void setSelection(int startOffset, int endOffset) {
            selectionStart = startOffset;
            selectionEnd = endOffset;
        }

        public String getSelectedText() {
            return document.getText().substring(selectionStart, selectionEnd);
        }
    }

    /** Scrolling has no view to move here. */
    public static class ScrollingModel {
        public void scrollToCaret(ScrollType scrollType) {
        }
    }
}
