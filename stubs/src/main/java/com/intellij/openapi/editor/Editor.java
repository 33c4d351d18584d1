// Stand-in for the IDE's text editor: a document with a caret and a selection; one editor is open per file.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.Map;
import java.util.WeakHashMap;

public class Editor {
    private static final Map<PsiFile, Editor> open = new WeakHashMap<>();
    private final Project project;
    private final Document document;
    private final CaretModel caretModel;
    private final ScrollingModel scrollingModel = new ScrollingModel();
    private final JComponent contentComponent = new JPanel();

    public Editor(Project project, Document document) {
        this.project = project;
        this.document = document;
        this.caretModel = new CaretModel(document);
    }

    /** The editor open on the file, opened on the first request. */
    public static synchronized Editor forFile(PsiFile file) {
        return open.computeIfAbsent(file, f -> new Editor(f.getProject(), PsiDocumentManager.getInstance(f.getProject()).getDocument(f)));
    }

    public Project getProject() {
        return project;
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

    public JComponent getContentComponent() {
        return contentComponent;
    }

    /** Scrolling has no view to move here. */
    public static class ScrollingModel {
        public void scrollToCaret(ScrollType scrollType) {
        }
    }
}
