/*
 * Offers a Kotlin test framework that behaves as JUnit 4 but applies only to modules that also
 * have the Ktor library. Super class, test class detection, setup and teardown lookup and their
 * templates are all delegated to the wrapped JUnit4Framework. Test method and test class bodies
 * come from Ktor-specific file templates instead, chosen by protocol and Ktor major version.
 */
package io.ktor.ide.actions.test

import com.intellij.execution.junit.JUnit4Framework
import com.intellij.ide.fileTemplates.FileTemplateDescriptor
import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.testIntegration.JavaTestFramework
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.hasKtorLibrary
import javax.swing.Icon

class KtorTestFramework(private val protocol: Protocol, private val ktorMajorVersion: Int) : JavaTestFramework() {
    enum class Protocol { HTTP, WEB_SOCKET }

    private val junit4 = JUnit4Framework()

    override fun getIcon(): Icon = KtorStarterIcons.Ktor

    /**
     * This throws if no language with the id "kotlin" is registered.
     */
    override fun getLanguage(): Language = Language.findLanguageByID("kotlin")!!

    override fun isLibraryAttached(module: Module): Boolean {
        // Both checks must pass, so a module with JUnit 4 but without Ktor is not offered this
        // framework.
        return junit4.isLibraryAttached(module) && hasKtorLibrary(module)
    }

    override fun getName(): String = KtorStarterBundle.message("ktor.name")
    override fun getDefaultSuperClass(): String? = junit4.defaultSuperClass
    override fun isTestClass(clazz: PsiClass?, canBePotential: Boolean): Boolean =
        junit4.isTestClass(clazz, canBePotential)
    /**
     * The cast yields null when JUnit finds nothing or returns an element that is not a PsiMethod.
     */
    override fun findSetUpMethod(clazz: PsiClass) = junit4.findSetUpMethod(clazz) as? PsiMethod
    override fun findTearDownMethod(clazz: PsiClass) = junit4.findTearDownMethod(clazz) as? PsiMethod
    override fun findOrCreateSetUpMethod(clazz: PsiClass) = junit4.findOrCreateSetUpMethod(clazz) as? PsiMethod
    override fun getSetUpMethodFileTemplateDescriptor(): FileTemplateDescriptor = junit4.setUpMethodFileTemplateDescriptor
    override fun getTearDownMethodFileTemplateDescriptor(): FileTemplateDescriptor = junit4.tearDownMethodFileTemplateDescriptor
    /**
     * Ktor 2 and later test through testApplication and its client, Ktor 1 through
     * withTestApplication; WebSocket routes get a WebSocket conversation.
     */
    override fun getTestMethodFileTemplateDescriptor() = FileTemplateDescriptor(
        (if (ktorMajorVersion >= 2) "Ktor 2 " else "Ktor ") +
            (if (protocol == Protocol.WEB_SOCKET) "WebSocket Test Method.kt" else "Test Method.kt")
    )
    override fun getTestClassFileTemplateDescriptor() = FileTemplateDescriptor("Ktor Test Class.kt")
    /**
     * Test methods are recognised by the JUnit 4 annotation.
     */
    override fun getMarkerClassFQName(): String = "org.junit.Test"
}
