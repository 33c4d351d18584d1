// Stand-in for the IDE's PSI tree node: a plain node whose text is its children's text in order (a leaf holds
// its own text); offsets follow from the tree, and edits move nodes in it. Tests and the host start build
// trees of these; the Kotlin, YAML and other stand-in PSI classes extend it.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike IntelliJ's abstract PsiElementBase, which leaves text and tree structure to its
 * subclasses, this is a concrete node that keeps its own child list and builds its text by joining
 * its children's text. Offsets and ranges are therefore worked out again on every call, by walking
 * up through the parents and summing the lengths of earlier siblings.
 */
public class PsiElementBase extends UserDataHolderBase implements PsiElement {
    private PsiElementBase parent;
    private final List<PsiElementBase> children = new ArrayList<>();
    private boolean deleted;
    /**
     * One counter is shared by every tree in the process and is raised by attach and delete.
     * IntelliJ's PsiElementBase has no such static count; the platform tracks PSI changes through
     * PsiModificationTracker instead.
     */
    private static long modificationCount;

    public PsiElementBase(PsiElement... children) {
        for (PsiElement child : children) add(child);
    }

    /** The children of the given class, in order. */
    public <T> List<T> childrenOfType(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (PsiElementBase child : children) if (type.isInstance(child)) result.add(type.cast(child));
        return result;
    }

    /** The first child of the given class, or null. */
    public <T> T childOfType(Class<T> type) {
        for (PsiElementBase child : children) if (type.isInstance(child)) return type.cast(child);
        return null;
    }

    @Override
    public Project getProject() {
        PsiFile file = getContainingFile();
        return file == null || file == this ? null : file.getProject();
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiElement[] getChildren() {
        return children.toArray(PsiElement.EMPTY_ARRAY);
    }

    @Override
    public PsiElement getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public PsiElement getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    @Override
    public PsiElement getPrevSibling() {
        if (parent == null) return null;
        int index = parent.children.indexOf(this);
        return index > 0 ? parent.children.get(index - 1) : null;
    }

    @Override
    public PsiFile getContainingFile() {
        for (PsiElement element = this; element != null; element = element.getParent()) {
            if (element instanceof PsiFile) return (PsiFile) element;
        }
        return null;
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (PsiElementBase child : children) text.append(child.getText());
        return text.toString();
    }

    @Override
    public int getTextLength() {
        return getText().length();
    }

    @Override
    public int getStartOffsetInParent() {
        if (parent == null) return 0;
        int offset = 0;
        for (PsiElementBase sibling : parent.children) {
            if (sibling == this) break;
            offset += sibling.getTextLength();
        }
        return offset;
    }

    private int getStartOffset() {
        return parent == null ? 0 : parent.getStartOffset() + getStartOffsetInParent();
    }

    @Override
    public TextRange getTextRange() {
        int start = getStartOffset();
        return new TextRange(start, start + getTextLength());
    }

    @Override
    public int getTextOffset() {
        return getStartOffset();
    }

    @Override
    public PsiElement findElementAt(int offset) {
        if (offset < 0 || offset >= getTextLength()) return null;
        int start = 0;
        for (PsiElementBase child : children) {
            int length = child.getTextLength();
            if (offset < start + length) return child.findElementAt(offset - start);
            start += length;
        }
        return this;
    }

    @Override
    public boolean isValid() {
        return !deleted;
    }

    @Override
    public PsiReference getReference() {
        return null;
    }

    @Override
    public PsiReference[] getReferences() {
        PsiReference reference = getReference();
        return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }

    @Override
    public void acceptChildren(PsiElementVisitor visitor) {
        for (PsiElementBase child : new ArrayList<>(children)) child.accept(visitor);
    }

    /** Grows with every change of any tree: a node added, moved, replaced or deleted. */
    public static long getModificationCount() {
        return modificationCount;
    }

    /**
     * Edits here move real nodes. An element that already has a parent is taken out of it first,
     * and a node that was deleted or replaced becomes valid again once it is attached.
     */
    private PsiElementBase attach(PsiElement element) {
        modificationCount++;
        PsiElementBase node = (PsiElementBase) element;
        if (node.parent != null) node.parent.children.remove(node);
        node.parent = this;
        node.deleted = false;
        return node;
    }

    @Override
    public PsiElement add(PsiElement element) {
        children.add(attach(element));
        return element;
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        PsiElementBase node = attach(element);
        int index = anchor == null ? children.size() : children.indexOf(anchor);
        children.add(index, node);
        return element;
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        PsiElementBase node = attach(element);
        int index = anchor == null ? 0 : children.indexOf(anchor) + 1;
        children.add(index, node);
        return element;
    }

    @Override
    public PsiElement replace(PsiElement newElement) {
        PsiElementBase owner = parent;
        PsiElementBase node = owner.attach(newElement);
        owner.children.set(owner.children.indexOf(this), node);
        parent = null;
        deleted = true;
        return newElement;
    }

    @Override
    public void delete() {
        modificationCount++;
        if (parent != null) parent.children.remove(this);
        parent = null;
        deleted = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getText() + ")";
    }
}
