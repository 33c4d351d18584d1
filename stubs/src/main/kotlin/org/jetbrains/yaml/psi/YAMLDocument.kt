// Stand-in for the YAML plugin's document: the file's text around its top-level value.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement

class YAMLDocument(vararg children: PsiElement) : YAMLPsiElement(*children) {
    /** Null for a document of comments and blank lines only. */
    val topLevelValue: YAMLValue? get() = childOfType(YAMLValue::class.java)
}
