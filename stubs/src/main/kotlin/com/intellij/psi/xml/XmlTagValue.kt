// Stand-in for the IDE's text value of an XML tag.
package com.intellij.psi.xml

class XmlTagValue(private val text: String) {
    val trimmedText get() = text.trim()
}
