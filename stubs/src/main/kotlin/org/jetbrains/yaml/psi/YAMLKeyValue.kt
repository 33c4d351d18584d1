// Stand-in for the YAML plugin's key-value pair: the key leaf, the colon and blanks, and the value if one is
// written. [keyText] is the key without quotes.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement

class YAMLKeyValue(val key: PsiElement, val keyText: String, vararg rest: PsiElement) : YAMLPsiElement(key, *rest) {
    val value: YAMLValue? get() = childOfType(YAMLValue::class.java)
}
