// Stand-in for the IDE's document of a file: its text is the file's PSI text. An edit changes the leaves of the
// PSI tree where it falls (so the tree's structure stays as it was; PsiDocumentManager composes a YAML file's tree
// anew on commit) and writes the file to disk, unless the file is a completion copy.
package com.intellij.openapi.editor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Document {
    private final PsiFile file;

    public Document(PsiFile file) {
        this.file = file;
    }

    public String getText() {
        return file.getText();
    }

    public PsiFile getFile() {
        return file;
    }

    public void replaceString(int startOffset, int endOffset, CharSequence s) {
        deleteString(startOffset, endOffset);
        insertString(startOffset, s);
    }

    public void insertString(int offset, CharSequence s) {
        List<PsiElement> leaves = leaves(file, new ArrayList<>());
        if (leaves.isEmpty()) {
            file.add(new LeafPsiElement(null, s.toString()));
        } else {
            PsiElement leaf = leaves.get(leaves.size() - 1);
            for (PsiElement candidate : leaves) {
                if (candidate.getTextRange().getEndOffset() > offset) {
                    leaf = candidate;
                    break;
                }
            }
            int at = offset - leaf.getTextRange().getStartOffset();
            setText(leaf, leaf.getText().substring(0, at) + s + leaf.getText().substring(at));
        }
        save();
    }

    public void deleteString(int startOffset, int endOffset) {
        int start = 0;
        for (PsiElement leaf : leaves(file, new ArrayList<>())) {
            String text = leaf.getText();
            int from = Math.max(startOffset, start) - start;
            int to = Math.min(endOffset, start + text.length()) - start;
            if (from < to) setText(leaf, text.substring(0, from) + text.substring(to));
            start += text.length();
        }
        save();
    }

    /** The tree's leaves in order (a tree's own children, whatever its getChildren shows). */
    private static List<PsiElement> leaves(PsiElement element, List<PsiElement> result) {
        List<PsiElementBase> children = ((PsiElementBase) element).childrenOfType(PsiElementBase.class);
        if (children.isEmpty() && element != element.getContainingFile()) result.add(element);
        for (PsiElement child : children) leaves(child, result);
        return result;
    }

    private static void setText(PsiElement leaf, String text) {
        leaf.replace(new LeafPsiElement(leaf instanceof LeafPsiElement ? ((LeafPsiElement) leaf).getElementType() : null, text));
    }

    private void save() {
        if (file.getVirtualFile() == null || file.getOriginalFile() != file) return;
        try {
            Files.writeString(Path.of(file.getVirtualFile().getPath()), file.getText());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
