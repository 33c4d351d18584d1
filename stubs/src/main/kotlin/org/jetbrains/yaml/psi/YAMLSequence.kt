// Stand-in for the YAML plugin's sequence: its items, with the dashes, or the brackets and commas, between them.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement

class YAMLSequence(vararg children: PsiElement) : YAMLValue(*children) {
    val items: List<YAMLSequenceItem> get() = childrenOfType(YAMLSequenceItem::class.java)
}
