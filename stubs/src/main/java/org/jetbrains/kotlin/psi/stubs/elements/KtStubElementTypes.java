// Stand-in for the Kotlin plugin's element types: the kinds of constants.
package org.jetbrains.kotlin.psi.stubs.elements;

import com.intellij.psi.tree.IElementType;

public interface KtStubElementTypes {
    IElementType NULL = new IElementType("NULL");
    IElementType BOOLEAN_CONSTANT = new IElementType("BOOLEAN_CONSTANT");
    IElementType FLOAT_CONSTANT = new IElementType("FLOAT_CONSTANT");
    IElementType CHARACTER_CONSTANT = new IElementType("CHARACTER_CONSTANT");
    IElementType INTEGER_CONSTANT = new IElementType("INTEGER_CONSTANT");
}
