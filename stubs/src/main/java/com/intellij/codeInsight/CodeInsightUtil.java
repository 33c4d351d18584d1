// Stand-in for the IDE's caret placement: opens the file's editor with the caret at an element.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CodeInsightUtil {
    public static Editor positionCursor(Project project, PsiFile file, PsiElement element) {
        Editor editor = Editor.forFile(file);
        editor.getCaretModel().getCurrentCaret().moveToOffset(element.getTextRange().getStartOffset());
        return editor;
    }

    /** The caret goes after the opening brace of the class body. */
    public static Editor positionCursorAtLBrace(Project project, PsiFile file, PsiClass psiClass) {
        Editor editor = Editor.forFile(file);
        int brace = psiClass.getText().indexOf('{');
        editor.getCaretModel().getCurrentCaret().moveToOffset(psiClass.getTextRange().getStartOffset() + brace + 1);
        return editor;
    }
}
