// Stand-in for the Kotlin lexer's token types: only those the plugin and the stand-in trees use.
package org.jetbrains.kotlin.lexer;

import com.intellij.psi.tree.IElementType;

public final class KtTokens {
    public static final IElementType IDENTIFIER = new IElementType("IDENTIFIER");
    public static final IElementType OVERRIDE_KEYWORD = new IElementType("override");
}
