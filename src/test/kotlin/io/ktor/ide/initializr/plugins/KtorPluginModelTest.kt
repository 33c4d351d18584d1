package io.ktor.ide.initializr.plugins

import generator.startGeneratorServer
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class KtorPluginModelTest {
    @Test
    fun `selecting a plugin pulls in its required plugins and unselecting one drops the plugins that require it`() {
        val server = startGeneratorServer(0)
        System.setProperty("ktor.generator.service.url", "http://localhost:${server.address.port}")
        try {
            val api = KtorGeneratorWebAPIImpl()
            // The served plugins, with status-pages requiring call-logging, which requires default-headers.
            val required = mapOf("status-pages" to listOf("call-logging"), "call-logging" to listOf("default-headers"))
            val plugins = api.getPluginsList("3.0.3").map { it.copy(requiredPluginIds = required[it.id] ?: emptyList()) }
            val factory = KtorPluginModel.Factory()
            val models = plugins.map { factory.findOrCreate(it, plugins, api) }
            fun selected() = models.filter { it.selected }.map { it.id }.toSet()

            factory.findById("status-pages")!!.select()
            assertEquals(setOf("status-pages", "call-logging", "default-headers"), selected())

            factory.findById("call-logging")!!.unselect()
            assertEquals(setOf("default-headers"), selected())
        } finally {
            System.clearProperty("ktor.generator.service.url")
            server.stop(0)
        }
    }

    @Test
    fun `a search query splits into words and the added and vendor filters`() {
        assertEquals(ParsedQuery(true, "Ktor", listOf("auth", "json")), "auth vendor:Ktor added: true json".parseQuery())
    }
}
