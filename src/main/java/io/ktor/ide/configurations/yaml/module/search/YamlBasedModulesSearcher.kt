/*
 * Lists the application modules included with a given module. It searches the module's references
 * for one made by a Ktor YAML application extension, then resolves every entry of the YAML list
 * holding that reference. The given module is always in the result and is appended at the end if
 * the list lacks it. Without such a reference, the result is just that module.
 */
package io.ktor.ide.configurations.yaml.module.search

import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Query
import io.ktor.ide.configurations.yaml.reference.provider.hint.KtorApplicationExtensionReference
import io.ktor.ide.oas.IncludedModulesSearcher
import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElement
import org.jetbrains.yaml.psi.YAMLSequence

class YamlBasedModulesSearcher : IncludedModulesSearcher {
  override fun getIncludedApplicationModules(currentModule: UElement): List<UElement> {
    val sourcePsi = currentModule.sourcePsi!!
    val query: Query<PsiReference> = ReferencesSearch.search(sourcePsi)
    // Only the first matching reference is used; any others are ignored.
    val listedModules: List<UElement>? = when (val reference = query.firstOrNull { it is KtorApplicationExtensionReference }) {
      null -> null
      else -> {
        reference.element?.let {
          // Strict lookup skips the element itself; every sibling in the enclosing YAML list is
          // resolved, and entries that are empty or fail to resolve are dropped.
          val sequence: YAMLSequence? = PsiTreeUtil.getParentOfType(it, YAMLSequence::class.java, true)
          sequence?.items?.mapNotNull { seqItem -> seqItem.children.firstOrNull()?.reference?.resolve()?.toUElement() }
        }
      }
    }
    val result: MutableList<UElement> = listedModules?.toMutableList() ?: mutableListOf()
    // Prevents a duplicate when the YAML list already resolves to this module, e.g. entries [a, b]
    // with the reference on a give [a, b] unchanged.
    if (result.contains(currentModule).not()) {
      result.add(currentModule)
    }
    return result
  }
}
