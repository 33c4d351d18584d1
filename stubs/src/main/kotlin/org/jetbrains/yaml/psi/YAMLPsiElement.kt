// Stand-in for the YAML plugin's PSI element: a node of a YAML file's tree (see YAMLFile). Its children are its
// nodes, the leaves between them aside; its references are those that the plugin's reference contributors give.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.LeafPsiElement

abstract class YAMLPsiElement(vararg children: PsiElement) : PsiElementBase(*children) {
    override fun getChildren(): Array<PsiElement> = super.getChildren().filter { it !is LeafPsiElement }.toTypedArray()

    override fun getReferences(): Array<PsiReference> = PsiReferenceRegistrar.getReferencesFromProviders(this, "yaml")

    override fun getReference(): PsiReference? = references.firstOrNull()
}
