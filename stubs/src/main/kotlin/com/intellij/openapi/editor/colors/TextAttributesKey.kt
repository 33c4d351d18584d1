// Stand-in for the IDE's key of a text style in the colour scheme, by name.
package com.intellij.openapi.editor.colors

class TextAttributesKey(private val externalName: String) {
    override fun toString() = externalName
}
