/*
 * Gives each YAML key-value element one reference that ties it to its dotted config key name, and
 * gives none when the element has no key.
 */
package io.ktor.ide.configurations.yaml.reference.provider

import com.intellij.microservices.jvm.config.yaml.ConfigYamlUtils
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import io.ktor.ide.configurations.yaml.KtorYamlKeyMetaConfigKeyReference
import org.jetbrains.yaml.psi.YAMLKeyValue

class KtorYamlKeyReferenceProvider : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // The cast relies on the provider being registered only for YAMLKeyValue elements.
        val keyValue = element as YAMLKeyValue
        if (keyValue.key == null) {
            return PsiReference.EMPTY_ARRAY
        }

        // The qualified name joins the parent keys, so a nested key such as port under deployment
        // under ktor becomes ktor.deployment.port.
        val keyName = ConfigYamlUtils.getQualifiedConfigKeyName(keyValue)
        return arrayOf(KtorYamlKeyMetaConfigKeyReference(keyValue, keyName))
    }
}
