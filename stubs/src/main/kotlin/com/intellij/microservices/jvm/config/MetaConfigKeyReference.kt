// Stand-in for the IDE's reference from a written configuration key to its key: it resolves to the declaration
// of the key of the element's module that the manager's binder binds the written name to; unresolved when none.
package com.intellij.microservices.jvm.config

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

abstract class MetaConfigKeyReference<T : PsiElement>(
    private val manager: MetaConfigKeyManager,
    element: T,
    rangeInElement: TextRange,
    private val keyName: String,
) : PsiReferenceBase<T>(element, rangeInElement) {
    val resolvedKey: MetaConfigKey?
        get() {
            val module = ModuleUtilCore.findModuleForPsiElement(element) ?: return null
            val binder = manager.getConfigKeyNameBinder(module)
            return manager.getAllMetaConfigKeys(module).firstOrNull { binder.bindsTo(it, keyName) }
        }

    override fun resolve(): PsiElement? = resolvedKey?.declaration

    companion object {
        /** The key that the element's key reference resolves to; null when it has none or it is unresolved. */
        fun getResolvedMetaConfigKey(element: PsiElement): MetaConfigKey? =
            element.references.firstNotNullOfOrNull { it as? MetaConfigKeyReference<*> }?.resolvedKey
    }
}
