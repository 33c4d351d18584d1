/*
 * Describes one Ktor configuration key for the IDE's config-file support: a fixed name,
 * description, optional PSI type and optional default value. KtorMetaConfigKeyManager builds these
 * objects, and each key also reports it as its manager. Most metadata answers are constants: not
 * deprecated, no item hints, no map key type and a JSON resolve result. Completion goes through
 * the presentation object, which builds lookup elements with MetaConfigKeyLookupElementBuilder and
 * shows the Ktor icon.
 */
package io.ktor.ide.configurations.meta.key

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKey.AccessType
import com.intellij.microservices.jvm.config.MetaConfigKey.DeclarationResolveResult
import com.intellij.microservices.jvm.config.MetaConfigKey.Deprecation
import com.intellij.microservices.jvm.config.MetaConfigKey.DescriptionText
import com.intellij.microservices.jvm.config.MetaConfigKey.ItemHint
import com.intellij.microservices.jvm.config.MetaConfigKey.MetaConfigKeyPresentation
import com.intellij.microservices.jvm.config.MetaConfigKeyLookupElementBuilder
import com.intellij.microservices.jvm.config.MetaConfigKeyManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiType
import io.ktor.ide.KtorStarterIcons
import javax.swing.Icon

/**
 * The project is needed only to create the synthetic declaration; a null keyType leaves the key
 * untyped for both getType and getEffectiveValueType.
 */
internal class KtorMetaConfigKey(
    project: Project,
    private val keyName: String,
    private val description: String,
    private val keyType: PsiType? = null,
    private val defaultPropertyValue: String? = null
) : MetaConfigKey {
    override fun getManager(): MetaConfigKeyManager = KtorMetaConfigKeyManager.getInstance()

    // Keys have no real source, so a synthetic class serves as their declaration
    private val fakeElement: PsiClass = PsiElementFactory.getInstance(project).createClass("KtorKey")

    override fun getName(): String = keyName

    override fun getDeclaration(): PsiElement = fakeElement

    /**
     * Together with NOT_DEPRECATED below, this fixed result decides which branch tuneLookupElement
     * takes.
     */
    override fun getDeclarationResolveResult(): DeclarationResolveResult = DeclarationResolveResult.JSON

    override fun getType(): PsiType? = keyType

    override fun getEffectiveValueType(): PsiType? = keyType

    /**
     * Returns false whatever access types are passed, even when none are.
     */
    override fun isAccessType(vararg types: AccessType?): Boolean {
        return false
    }

    override fun getMapKeyType(): PsiClass? = null

    override fun getDescriptionText(): DescriptionText {
        return DescriptionText(description)
    }

    override fun getDeprecation(): Deprecation = Deprecation.NOT_DEPRECATED

    override fun getDefaultValue(): String? = defaultPropertyValue

    override fun getItemHint(): ItemHint = ItemHint.NONE

    override fun getKeyItemHint(): ItemHint = ItemHint.NONE

    /**
     * Returns the same presentation object on every call for this key.
     */
    override fun getPresentation(): MetaConfigKeyPresentation = keyPresentation

    private val keyPresentation = object : MetaConfigKeyPresentation {
        override fun getLookupElement(): LookupElementBuilder {
            // The no-argument form uses the key's own name as lookup text, e.g.
            // ktor.deployment.port.
            return getLookupElement(name)
        }

        override fun getLookupElement(lookupString: String?): LookupElementBuilder {
            return MetaConfigKeyLookupElementBuilder.create(this@KtorMetaConfigKey, lookupString)
        }

        override fun getIcon(): Icon {
            return KtorStarterIcons.Ktor
        }

        // The ranking would be additional JSON at 50, plain at 0, unresolved source type at -50
        // and deprecated at -100, with deprecation checked first. With this class's constant
        // values the else branch is taken, so the element comes back unchanged.
        override fun tuneLookupElement(lookupElement: LookupElement): LookupElement {
            return when {
                deprecation != Deprecation.NOT_DEPRECATED -> PrioritizedLookupElement.withPriority(
                    lookupElement,
                    -100.0
                )
                declarationResolveResult == DeclarationResolveResult.JSON_UNRESOLVED_SOURCE_TYPE ->
                    PrioritizedLookupElement.withPriority(lookupElement, -50.0)
                declarationResolveResult == DeclarationResolveResult.ADDITIONAL_JSON ->
                    PrioritizedLookupElement.withPriority(lookupElement, 50.0)
                else -> lookupElement
            }
        }
    }
}
