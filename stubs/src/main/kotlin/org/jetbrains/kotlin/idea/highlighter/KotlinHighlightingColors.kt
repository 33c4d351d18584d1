// Stand-in for the Kotlin plugin's text styles: only those the plugin names.
package org.jetbrains.kotlin.idea.highlighter

import com.intellij.openapi.editor.colors.TextAttributesKey

object KotlinHighlightingColors {
    val STRING_ESCAPE = TextAttributesKey("KOTLIN_STRING_ESCAPE")
}
