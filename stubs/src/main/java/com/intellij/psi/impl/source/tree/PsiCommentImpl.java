// Stand-in for the IDE's comment leaf: a comment's text, delimiters included.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiComment;
import com.intellij.psi.tree.IElementType;

public class PsiCommentImpl extends LeafPsiElement implements PsiComment {
    public PsiCommentImpl(IElementType type, String text) {
        super(type, text);
    }
}
