// Stand-in for the IDE's YAML configuration utilities: qualified key names, the key a completion position
// belongs under, and the key components that can follow a dotted key typed at the caret.
package com.intellij.microservices.jvm.config.yaml

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKeyManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import java.util.function.Function

object ConfigYamlUtils {
    /** The keys from the document root down to [keyValue], joined with dots; empty for null. */
    fun getQualifiedConfigKeyName(keyValue: YAMLKeyValue?): String =
        generateSequence(keyValue) { PsiTreeUtil.getParentOfType(it, YAMLKeyValue::class.java) }.toList().reversed()
            .joinToString(".") { it.keyText }

    /** The key whose value holds [element]; when [element] is a key itself, the key above it. */
    fun getParentKeyValue(element: PsiElement, originalElement: PsiElement?): YAMLKeyValue? {
        val keyValue = PsiTreeUtil.getParentOfType(element, YAMLKeyValue::class.java, false)
        return if (keyValue?.key == element) PsiTreeUtil.getParentOfType(keyValue, YAMLKeyValue::class.java) else keyValue
    }

    /** On the first call, tells that calling completion again shows every key. */
    fun addCompletionAddIfNeeded(parameters: CompletionParameters, result: CompletionResultSet) {
        if (parameters.invocationCount <= 1) result.addLookupAdvertisement("Call completion again to see all keys")
    }

    /** For a dotted key typed at [element] ("deployment.ss"), the next components of the keys that it starts. */
    fun getCurrentLineKeyComponents(
        element: PsiElement,
        binder: MetaConfigKeyManager.ConfigKeyNameBinder,
        parentName: String,
        keys: List<MetaConfigKey>,
    ): List<LookupElement> {
        val typed = element.text.substringBefore(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED).trim()
        if ('.' !in typed) return emptyList()
        val prefix = listOf(parentName, typed.substringBeforeLast('.')).filter { it.isNotEmpty() }.joinToString(".") + "."
        return keys.filter { binder.matchesPrefix(it, prefix) }.map { it.name.removePrefix(prefix).substringBefore('.') }
            .distinct().map { LookupElementBuilder.create(it) }
    }

    /** YAML writes numbers with underscores between digits (1_000). */
    fun getYamlNumberValueSanitizer(): Function<String, String> = Function { it.replace("_", "") }
}
