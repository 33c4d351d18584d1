package io.ktor.ide.configurations.yaml

import com.intellij.microservices.jvm.config.MetaConfigKeyReference
import com.intellij.openapi.util.TextRange
import io.ktor.ide.configurations.meta.key.KtorMetaConfigKeyManager
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * The reference of a key of a Ktor YAML file, over the key's text, to the Ktor config key that its qualified
 * name ([keyName]) binds to. The provider creates it only for entries that have a key.
 */
class KtorYamlKeyMetaConfigKeyReference(keyValue: YAMLKeyValue, keyName: String) :
    MetaConfigKeyReference<YAMLKeyValue>(KtorMetaConfigKeyManager.getInstance(), keyValue, keyRange(keyValue), keyName)

private fun keyRange(keyValue: YAMLKeyValue): TextRange =
    keyValue.key!!.let { TextRange(it.startOffsetInParent, it.startOffsetInParent + it.textLength) }
