// Stand-in for the IDE's class name field: a text field (no code completion here).
package com.intellij.execution.application;

import com.intellij.execution.ui.ClassBrowser;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaCodeFragment;

import javax.swing.JTextField;

public class ClassEditorField extends JTextField {
    private final Project project;

    private ClassEditorField(Project project) {
        this.project = project;
    }

    public static ClassEditorField createClassField(Project project, Computable<Module> module,
                                                    JavaCodeFragment.VisibilityChecker visibilityChecker, ClassBrowser browser) {
        return new ClassEditorField(project);
    }

    public Project getProject() {
        return project;
    }

    /** The hint shown while the field is empty: its tool tip here. */
    public void setPlaceholder(String placeholder) {
        setToolTipText(placeholder);
    }

    public void setShowPlaceholderWhenFocused(boolean show) {
    }

    /** [listener] hears every change of the text. */
    public void addDocumentListener(DocumentListener listener) {
        getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                listener.documentChanged(new DocumentEvent());
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                listener.documentChanged(new DocumentEvent());
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
    }

    public String getClassName() {
        return getText();
    }

    public void setClassName(String className) {
        setText(className);
    }

    /** The inner code editor: none here, the field is the editor. */
    public Editor getEditor() {
        return null;
    }
}
