// Stand-in for the IDE's XML tag: its text value.
package com.intellij.psi.xml

class XmlTag(text: String) {
    val value = XmlTagValue(text)
}
