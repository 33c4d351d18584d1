// Stand-in for the IDE's action registry: the actions that plugin.xml declares under <actions>, by id, each created
// once, on first request.
package com.intellij.openapi.actionSystem

import host.PluginDescriptor
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class ActionManager private constructor() {
    private val classes: Map<String, String> by lazy {
        val stream = ActionManager::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")!!
        val actions = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.getElementsByTagName("action")
        (0 until actions.length).map { actions.item(it) as Element }.associate { it.getAttribute("id") to it.getAttribute("class") }
    }
    private val actions = mutableMapOf<String, AnAction?>()

    @Synchronized
    fun getAction(id: String): AnAction? = actions.getOrPut(id) { classes[id]?.let { PluginDescriptor.instantiate<AnAction>(it) } }

    companion object {
        private val instance = ActionManager()

        fun getInstance() = instance
    }
}
