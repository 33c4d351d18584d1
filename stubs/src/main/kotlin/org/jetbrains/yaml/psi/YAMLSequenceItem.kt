// Stand-in for the YAML plugin's sequence item: it holds the item's value.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement

class YAMLSequenceItem(value: PsiElement) : YAMLPsiElement(value)
