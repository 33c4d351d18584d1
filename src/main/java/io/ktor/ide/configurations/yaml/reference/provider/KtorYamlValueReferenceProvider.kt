/*
 * Builds references for the scalar values of Ktor YAML config keys. getReferencesByElement finds
 * the enclosing key and its resolved meta config key. It then splits the scalar into value ranges
 * and an optional variable range, and passes the value ranges to getValueReferences.
 * getValueReferences picks a provider: method references for the modules key, or a hint provider
 * chosen by the key's value type. When a variable range was found, a
 * KtorYamlVariableParamReference is appended.
 */
package io.ktor.ide.configurations.yaml.reference.provider

import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKeyReference
import com.intellij.microservices.jvm.config.MicroservicesConfigUtils
import com.intellij.microservices.jvm.config.hints.BooleanHintReferenceProvider
import com.intellij.microservices.jvm.config.hints.EncodingHintReferenceProvider
import com.intellij.microservices.jvm.config.hints.EnumHintReferenceProvider
import com.intellij.microservices.jvm.config.hints.FloatHintReferenceProvider
import com.intellij.microservices.jvm.config.hints.HintReferenceProvider
import com.intellij.microservices.jvm.config.hints.IntegerHintReferenceProvider
import com.intellij.microservices.jvm.config.hints.LocaleHintReferenceProvider
import com.intellij.microservices.jvm.config.hints.LongHintReferenceProvider
import com.intellij.microservices.jvm.config.hints.NumberHintReferenceBase
import com.intellij.microservices.jvm.config.yaml.ConfigYamlUtils
import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.ProcessingContext
import io.ktor.ide.configurations.yaml.reference.provider.hint.KtorApplicationMethodReferenceProvider
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

class KtorYamlValueReferenceProvider : PsiReferenceProvider() {

    /**
     * Maps boxed or library class names to hint providers; a value type whose class is not listed
     * gets no hint references.
     */
    private val myByTypeProviders: Map<String, HintReferenceProvider> = mapOf(
        "java.lang.Boolean" to BooleanHintReferenceProvider(),
        "java.lang.Integer" to IntegerHintReferenceProvider(),
        "java.lang.Long" to LongHintReferenceProvider(),
        "java.lang.Float" to FloatHintReferenceProvider(),
        "java.nio.charset.Charset" to EncodingHintReferenceProvider(),
        "java.util.Locale" to LocaleHintReferenceProvider()
    )

    /**
     * A single instance, used only for the application modules key.
     */
    private val methodReferenceProvider = KtorApplicationMethodReferenceProvider()

    private fun getValueReferences(
        key: MetaConfigKey,
        valuePsiElement: PsiElement,
        valueTextRanges: List<TextRange>,
        context: ProcessingContext
    ): Array<PsiReference> {
        // This key is matched by name before any type lookup, so its values always get method
        // references whatever type the key declares.
        if (key.name == "ktor.application.modules")
            return methodReferenceProvider.getReferences(valuePsiElement, valueTextRanges, context)

        return getByTypeProvider(key.effectiveValueElementType)
            ?.getReferences(valuePsiElement, valueTextRanges, context)
            ?: PsiReference.EMPTY_ARRAY
    }

    private fun getByTypeProvider(valueType: PsiType?): HintReferenceProvider? {
        if (valueType == null) return null

        val typeClass = PsiTypesUtil.getPsiClass(valueType)
        if (typeClass == null) return null
        // An enum provider is built on demand for each call, since it needs the specific enum
        // class.
        if (typeClass.isEnum) return EnumHintReferenceProvider(typeClass)

        val typeFqn = typeClass.qualifiedName
        if (typeFqn == null) return null
        return myByTypeProviders[typeFqn]
    }

    /**
     * Decides whether the scalar is split into comma-separated list items rather than treated as
     * one value.
     */
    private fun canHaveMultipleValues(valueElement: YAMLValue?, key: MetaConfigKey): Boolean {
        //inline YAML single sequence
        if (valueElement is YAMLSequence) {
            return false
        }
        if (key.isAccessType(MetaConfigKey.AccessType.NORMAL)) {
            return false
        }
        // An indexed key (a list or array) accepts several values in one scalar.
        if (key.isAccessType(MetaConfigKey.AccessType.INDEXED)) {
            return true
        }

        // For other access types the value type itself is checked, and a missing type means a
        // single value.
        val mapValueType = key.effectiveValueType ?: return false
        val mapValueAccessType: MetaConfigKey.AccessType = MetaConfigKey.AccessType.forPsiType(mapValueType)
        return mapValueAccessType === MetaConfigKey.AccessType.INDEXED
    }

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val key: YAMLKeyValue = PsiTreeUtil.getParentOfType(element, YAMLKeyValue::class.java)
            ?: return PsiReference.EMPTY_ARRAY
        // Multiline scalars get no value references.
        if ((element as YAMLScalar).isMultiline) {
            return PsiReference.EMPTY_ARRAY
        }

        // Keys that do not resolve to known metadata get no references at all.
        val configKey = MetaConfigKeyReference.getResolvedMetaConfigKey(key) ?: return PsiReference.EMPTY_ARRAY

        // A value starting with "$" is a variable reference, optionally followed by ":default"
        val (variableRange: TextRange?, valueTextRanges: List<TextRange>) =
            if (canHaveMultipleValues(key.value, configKey))
                // List values never carry a variable range.
                Pair(null, MicroservicesConfigUtils.getListValueRanges(element))
            else {
                val valueRange = ElementManipulators.getValueTextRange(element)
                val fullText = element.textValue
                // A value starting with a dollar sign, optionally after a quote, is treated as a
                // variable.
                if (fullText.startsWith("$") || fullText.startsWith("\"$")) {
                    if (fullText.contains(':')) {
                        // With valueRange starting at 0 and text "$PORT:8080", indexOf(':') is 5,
                        // so the variable range is 0..5 ("$PORT") and the value range is 6..10
                        // ("8080").
                        Pair(
                            TextRange(valueRange.startOffset, valueRange.startOffset + fullText.indexOf(':')),
                            listOf(
                                TextRange(
                                    valueRange.startOffset + fullText.indexOf(':') + 1,
                                    valueRange.endOffset
                                )
                            )
                        )
                    } else {
                        // Without a colon the whole value is the variable and no default value is
                        // checked.
                        Pair(
                            valueRange,
                            emptyList<TextRange>()
                        )
                    }
                } else {
                    Pair(null, listOf(valueRange))
                }
            }

        // The sanitizer is put into the context before any provider runs, so number providers can
        // read it from there.
        context.put(NumberHintReferenceBase.NUMBER_VALUE_SANITIZER_KEY, ConfigYamlUtils.getYamlNumberValueSanitizer())

        val allReferences = getValueReferences(configKey, element, valueTextRanges, context)

        if (variableRange == null) {
            return allReferences
        }

        // The variable reference is appended after the value references.
        return allReferences + KtorYamlVariableParamReference(element, variableRange)
    }
}
