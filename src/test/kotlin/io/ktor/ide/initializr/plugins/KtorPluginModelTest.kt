/*
 * Tests the plugin model's selection rules on plugins served by a local generator server, and the
 * splitting of a search query into its filters and words.
 */
package io.ktor.ide.initializr.plugins

import generator.startGeneratorServer
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class KtorPluginModelTest {
    @Test
    fun `selecting a plugin pulls in its required plugins and unselecting one drops the plugins that require it`() {
        val server = startGeneratorServer(0)
        // The property is set here and cleared in the finally block, so it never outlives this
        // server.
        System.setProperty("ktor.generator.service.url", "http://localhost:${server.address.port}")
        try {
            val api = KtorGeneratorWebAPIImpl()
            // The served plugins, with auth-jwt requiring auth.
            val plugins = api.getPluginsList("3.0.3")
            val factory = KtorPluginModel.Factory()
            // Every model comes from the one factory, so findById later returns the same objects
            // that selected() reads.
            val models = plugins.map { factory.findOrCreate(it, plugins, api) }
            fun selected() = models.filter { it.selected }.map { it.id }.toSet()

            factory.findById("compression")!!.select()
            factory.findById("auth-jwt")!!.select()
            // Selecting auth-jwt also selected auth, which it requires.
            assertEquals(setOf("compression", "auth-jwt", "auth"), selected())

            factory.findById("auth")!!.unselect()
            // Unselecting auth also dropped auth-jwt, which requires it, leaving compression.
            assertEquals(setOf("compression"), selected())
        } finally {
            System.clearProperty("ktor.generator.service.url")
            server.stop(0)
        }
    }

    @Test
    fun `a search query splits into words and the added and vendor filters`() {
        // The added and vendor filters are taken out, with a space allowed after the colon, and
        // the remaining words are kept in order.
        assertEquals(ParsedQuery(true, "Ktor", listOf("auth", "json")), "auth vendor:Ktor added: true json".parseQuery())
    }
}
