/*
 * Supplies icons for Ktor YAML. A Ktor YAML file itself gets the Ktor icon, and each key-value
 * inside such a file gets the icon of the meta config key it resolves to.
 */
package io.ktor.ide.configurations.yaml.icon

import com.intellij.ide.IconProvider
import com.intellij.microservices.jvm.config.MetaConfigKeyReference
import com.intellij.psi.PsiElement
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.configurations.yaml.reference.isInsideKtorYamlFile
import io.ktor.ide.configurations.yaml.reference.isKtorYamlFile
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import javax.swing.Icon

class KtorYamlIconProvider : IconProvider() {
  override fun getIcon(element: PsiElement, flags: Int): Icon? = when {
    element is YAMLFile && element.isKtorYamlFile -> KtorStarterIcons.Ktor
    // Null when the key does not resolve to a known config key, leaving the icon to other
    // providers.
    element is YAMLKeyValue && element.isInsideKtorYamlFile -> MetaConfigKeyReference.getResolvedMetaConfigKey(element)?.presentation?.icon
    else -> null
  }
}
