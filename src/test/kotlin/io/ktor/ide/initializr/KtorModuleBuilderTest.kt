/*
 * Checks that creating the module builder class named by the single moduleBuilder extension fails
 * with an IllegalStateException whose message mentions the licence check.
 */
package io.ktor.ide.initializr

import com.intellij.ide.util.projectWizard.ModuleBuilder
import host.PluginDescriptor
import org.junit.jupiter.api.Test
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class KtorModuleBuilderTest {
    @Test
    fun `the registered module builder is refused by the licence check`() {
        val builderClass = PluginDescriptor.extensions("moduleBuilder").single()["builderClass"]!!
        val refusal = assertFailsWith<IllegalStateException> { PluginDescriptor.instantiate<ModuleBuilder>(builderClass) }
        assertTrue("Licence check" in refusal.message!!)
    }
}
