package io.ktor.ide.configurations.yaml.reference

import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import io.ktor.ide.configurations.yaml.reference.provider.KtorYamlKeyReferenceProvider
import io.ktor.ide.configurations.yaml.reference.provider.KtorYamlValueReferenceProvider
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Gives the keys of a Ktor YAML file their config-key references and its scalar values their value references.
 * The providers cast the element unchecked, so each pattern admits only the class its provider expects.
 */
class KtorYamlReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(
            psiElement(YAMLKeyValue::class.java).with(APPLICATION_YAML_CONDITION),
            KtorYamlKeyReferenceProvider()
        )
        registrar.registerReferenceProvider(
            psiElement(YAMLScalar::class.java).with(APPLICATION_YAML_CONDITION),
            KtorYamlValueReferenceProvider()
        )
    }
}
