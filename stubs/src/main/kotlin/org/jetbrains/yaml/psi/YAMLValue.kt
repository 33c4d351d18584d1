// Stand-in for the YAML plugin's value: a mapping, a sequence or a scalar.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement

abstract class YAMLValue(vararg children: PsiElement) : YAMLPsiElement(*children)
