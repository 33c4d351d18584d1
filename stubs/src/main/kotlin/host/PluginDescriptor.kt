// The stand-in host's reader of the plugin's META-INF/plugin.xml, its registry of extensions.
package host

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** One registered extension: its tag and attributes, and the namespace of its `extensions` group. */
class Extension(val tag: String, val attributes: Map<String, String>, val namespace: String) {
    operator fun get(name: String): String? = attributes[name]
}

object PluginDescriptor {
    val extensions: List<Extension> by lazy {
        val stream = PluginDescriptor::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")
            ?: error("No META-INF/plugin.xml on the class path")
        val document = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        val result = mutableListOf<Extension>()
        val groups = document.getElementsByTagName("extensions")
        for (i in 0 until groups.length) {
            val children = groups.item(i).childNodes
            val namespace = (groups.item(i) as Element).getAttribute("defaultExtensionNs")
            for (j in 0 until children.length) {
                val element = children.item(j) as? Element ?: continue
                val attributes = element.attributes
                // Child elements (an intention's <className>, ...) count as attributes, with their text.
                val childTexts = (0 until element.childNodes.length).mapNotNull { element.childNodes.item(it) as? Element }
                    .associate { it.tagName to it.textContent.trim() }
                result += Extension(element.tagName, childTexts + (0 until attributes.length).associate {
                    attributes.item(it).nodeName to attributes.item(it).nodeValue
                }, namespace)
            }
        }
        result
    }

    fun extensions(tag: String): List<Extension> = extensions.filter { it.tag == tag }

    /** The text of the plugin's top-level element [name] (`id`, `version`), or null. */
    fun tag(name: String): String? = PluginDescriptor::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")?.use {
        val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
        (0 until root.childNodes.length).map { i -> root.childNodes.item(i) }.firstOrNull { node -> node.nodeName == name }?.textContent?.trim()
    }

    /** A new instance of the service registered under [tag] for [type], given [owner] if it takes one; null if none. */
    fun service(tag: String, type: Class<*>, owner: Any): Any? {
        val extension = extensions(tag).firstOrNull { (it["serviceInterface"] ?: it["serviceImplementation"]) == type.name }
            ?: return null
        val implementation = Class.forName(extension["serviceImplementation"]!!)
        return implementation.constructors.firstOrNull { it.parameterCount == 1 }?.newInstance(owner)
            ?: implementation.getConstructor().newInstance()
    }

    /** A new instance of the light service [type], given [owner] if it takes one. */
    fun lightService(type: Class<*>, owner: Any): Any =
        type.constructors.firstOrNull { it.parameterCount == 1 }?.newInstance(owner) ?: type.getConstructor().newInstance()

    /** A new instance of [className], or null when the class declines with ExtensionNotApplicableException. */
    fun <T> instantiate(className: String, vararg args: Any): T? = try {
        val type = Class.forName(className)
        @Suppress("UNCHECKED_CAST")
        type.constructors.first { it.parameterCount == args.size }.newInstance(*args) as T
    } catch (e: java.lang.reflect.InvocationTargetException) {
        if (e.cause is com.intellij.openapi.extensions.ExtensionNotApplicableException) null else throw e.cause ?: e
    }
}
