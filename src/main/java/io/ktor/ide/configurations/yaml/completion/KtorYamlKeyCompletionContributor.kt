/*
 * Registers key completion for Ktor application YAML files by pairing the Ktor key provider with
 * the application-file condition.
 */
package io.ktor.ide.configurations.yaml.completion

import com.intellij.microservices.jvm.config.yaml.ConfigYamlKeyCompletionContributor
import io.ktor.ide.configurations.yaml.reference.APPLICATION_YAML_CONDITION

class KtorYamlKeyCompletionContributor :
  ConfigYamlKeyCompletionContributor(KtorYamlKeyCompletionProvider(), APPLICATION_YAML_CONDITION)
