/*
 * Offers Ktor configuration keys as completion items in YAML files of a module, using keys from
 * the Ktor meta config key manager. Key components for the current line are added first, then one
 * item per config key. Each item is tagged with its qualified name through CONFIG_KEY and wrapped
 * with INSERT_HANDLER. When an item is chosen, the handler finds or creates the nested YAML key
 * path for that name, optionally under a root key named by ROOT_KEY.
 */
package io.ktor.ide.configurations.yaml.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.intellij.microservices.jvm.config.yaml.ConfigYamlAccessor
import com.intellij.microservices.jvm.config.yaml.ConfigYamlUtils
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.util.ObjectUtils
import com.intellij.util.ProcessingContext
import io.ktor.ide.configurations.meta.key.KtorMetaConfigKeyManager
import org.jetbrains.yaml.completion.YamlKeyCompletionInsertHandler
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue

class KtorYamlKeyCompletionProvider : CompletionProvider<CompletionParameters>() {

  /**
   * Copyable user data slots on lookup elements: CONFIG_KEY holds the full key name to insert, and
   * ROOT_KEY holds an optional qualified key under which to insert it.
   */
  private val CONFIG_KEY: Key<String> = Key.create("ymlConfigKey")
  private val ROOT_KEY: Key<String> = Key.create("ymlRootKey")

  private val INSERT_HANDLER: YamlKeyCompletionInsertHandler<LookupElementDecorator<LookupElementBuilder>> =
    object : YamlKeyCompletionInsertHandler<LookupElementDecorator<LookupElementBuilder>>() {
      override fun createNewEntry(
        document: YAMLDocument,
        item: LookupElementDecorator<LookupElementBuilder>,
        parent: YAMLKeyValue?
      ): YAMLKeyValue {
        val rootQualifiedName = item.getCopyableUserData(ROOT_KEY)
        val defaultAccessor =
          ConfigYamlAccessor(document, KtorMetaConfigKeyManager.getInstance())
        // If the item names a root key that already exists in the document, the entry is built
        // relative to that key; otherwise it is built relative to the whole document.
        val root = if (rootQualifiedName != null) defaultAccessor.findExistingKey(rootQualifiedName) else null
        val accessor = if (root != null) ConfigYamlAccessor(
          root,
          KtorMetaConfigKeyManager.getInstance()
        ) else defaultAccessor
        val qualifiedKey = item.getCopyableUserData(CONFIG_KEY)
        // An existing key is reused so that choosing an item whose path is already present does
        // not duplicate it; only a missing key is created.
        var value = accessor.findExistingKey(qualifiedKey)
        if (value == null) {
          value = accessor.create(qualifiedKey)
        }
        return value ?: error(qualifiedKey!!)
      }
    }

  override fun addCompletions(
    parameters: CompletionParameters,
    context: ProcessingContext,
    result: CompletionResultSet
  ) {
    val yamlFile: YAMLFile = parameters.originalFile as YAMLFile
    // Outside a module there are no meta config keys to offer, so nothing is added.
    val module = ModuleUtilCore.findModuleForPsiElement(yamlFile) ?: return
    val configKeys = KtorMetaConfigKeyManager.getInstance().getAllMetaConfigKeys(module)
    val binder = KtorMetaConfigKeyManager.getInstance().getConfigKeyNameBinder(module)
    val element: PsiElement = parameters.position
    val originalElement = CompletionUtil.getOriginalElement(element)
    val parentYamlKeyValue = ConfigYamlUtils.getParentKeyValue(element, originalElement)
    ConfigYamlUtils.addCompletionAddIfNeeded(parameters, result)
    val fullParentConfigName: String = ConfigYamlUtils.getQualifiedConfigKeyName(parentYamlKeyValue)
    val currentLineKeyComponents = ConfigYamlUtils.getCurrentLineKeyComponents(
      ObjectUtils.chooseNotNull(originalElement, element),
      binder,
      fullParentConfigName,
      configKeys
    )
    // Wildcard components are never offered as literal text.
    val offeredKeyComponents = currentLineKeyComponents.filter { it.lookupString != "*" }
    if (offeredKeyComponents.isNotEmpty()) {
      result.addAllElements(offeredKeyComponents)
    }

    val invocationCount = parameters.invocationCount
    // With a parent key on a first invocation, only keys matching the parent's qualified name are
    // listed. For example, parent ktor.deployment with invocationCount 1 keeps only keys bound
    // under ktor.deployment. A repeated invocation (count 2) or having no parent gives an empty
    // prefix, which lists every key.
    val parentConfigKeyName =
      when {
        parentYamlKeyValue != null && invocationCount <= 1 -> fullParentConfigName
        else -> ""
      }
    val keyLookupElements: MutableList<LookupElement> = ArrayList<LookupElement>()
    for (configKey in configKeys) {
      if (parentConfigKeyName.isNotEmpty() && !binder.matchesPrefix(configKey, parentConfigKeyName)) {
        continue
      }
      val configKeyName: String = configKey.name
      val builder = configKey.presentation.lookupElement
      // The name is stored on the builder before wrapping so that the insert handler can read it
      // back from the decorated item.
      builder.putCopyableUserData(CONFIG_KEY, configKeyName)
      val decorator: LookupElementDecorator<LookupElementBuilder> =
        LookupElementDecorator.withInsertHandler(builder, INSERT_HANDLER)
      @Suppress("UNCHECKED_CAST") val lookupElementDecorator: LookupElementDecorator<LookupElement> =
        decorator as LookupElementDecorator<LookupElement>
      // The key's presentation may further adjust the decorated item before it is collected.
      val lookupElement: LookupElement = configKey.getPresentation().tuneLookupElement(lookupElementDecorator)
      keyLookupElements.add(lookupElement)
    }
    result.addAllElements(keyLookupElements)
    // Prevents later completion contributors from adding their own items to this result.
    result.stopHere()
  }
}
