// Stand-in for the YAML plugin's sequence item: it holds the item's value, none for a dash with no value.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement

class YAMLSequenceItem(vararg value: PsiElement) : YAMLPsiElement(*value)
