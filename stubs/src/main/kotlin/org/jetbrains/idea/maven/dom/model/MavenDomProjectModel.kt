// Stand-in for the IDE's model of a pom: its XML elements.
package org.jetbrains.idea.maven.dom.model

import org.w3c.dom.Element

class MavenDomProjectModel(private val root: Element) {
    /** The elements at [path] (names joined by '/') under the pom's project element. */
    fun findElements(path: String): List<Element> = path.split("/").fold(listOf(root)) { elements, name ->
        elements.flatMap { element ->
            generateSequence(element.firstChild) { it.nextSibling }.filterIsInstance<Element>().filter { it.nodeName == name }.toList()
        }
    }

    companion object {
        /** The text of [element]'s child [name]; null if none. */
        fun childText(element: Element, name: String) = MavenDomProjectModel(element).findElements(name).firstOrNull()?.textContent?.trim()
    }
}
