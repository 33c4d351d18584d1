// Stand-in for the YAML plugin's mapping: its key-value pairs.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement

class YAMLMapping(vararg children: PsiElement) : YAMLValue(*children) {
    val keyValues: List<YAMLKeyValue> get() = childrenOfType(YAMLKeyValue::class.java)
}
